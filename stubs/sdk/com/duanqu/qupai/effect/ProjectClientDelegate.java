// Stand-in for the Qupai SDK's ProjectClientDelegate: passes project client changes on to the
// render change listeners.
package com.duanqu.qupai.effect;

import com.duanqu.qupai.editor.ProjectClient;

import java.util.ArrayList;
import java.util.List;

class ProjectClientDelegate implements ProjectClient.OnChangeListener {

    private final RenderEditService renderEditService;
    private final List<OnRenderChangeListener> listeners = new ArrayList<>();

    ProjectClientDelegate(RenderEditService renderEditService) {
        this.renderEditService = renderEditService;
    }

    void addOnChangeListener(OnRenderChangeListener listener) {
        listeners.add(listener);
    }

    void addOnChangeListenerUnique(OnRenderChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void clearListeners() {
        listeners.clear();
    }

    @Override
    public void onChange(ProjectClient client) {
        for (OnRenderChangeListener listener : new ArrayList<>(listeners)) {
            listener.onRenderChange(renderEditService);
        }
    }
}
