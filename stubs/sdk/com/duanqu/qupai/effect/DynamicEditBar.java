// Stand-in for the Qupai SDK's DynamicEditBar: the bar that shows and edits one overlay's span on
// the timeline. Its view carries the bar as its tag.
package com.duanqu.qupai.effect;

import android.view.View;

import com.duanqu.qupai.widget.EditBarMaskView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DynamicEditBar {

    private final EditBarMaskView maskView;
    private final Timeline timeline;
    private final View editView;
    private EditBarData data;

    public DynamicEditBar(EditorUIConfig config, EditBarMaskView maskView, Timeline timeline) {
        this.maskView = maskView;
        this.timeline = timeline;
        editView = new View(config.getActivity());
        editView.setTag(this);
    }

    public View getEditView() {
        return editView;
    }

    public void setData(EditBarData data) {
        this.data = data;
        data.addPropertyChangeListener("edit_start", editListener);
    }

    public void editStart() {
        timeline.setIsOnEditing(true);
        data.setStartOrEndEditing(true);
        maskView.addMask(editView.hashCode(), data.getStartTime(), data.getEndTime());
    }

    public void clearListener() {
        if (data != null) {
            data.removePropertyChangeListener("edit_start", editListener);
        }
    }

    private final PropertyChangeListener editListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            boolean editing = (Boolean) evt.getNewValue();
            editView.setVisibility(editing ? View.VISIBLE : View.GONE);
            if (!editing) {
                timeline.setIsOnEditing(false);
            }
        }
    };
}
