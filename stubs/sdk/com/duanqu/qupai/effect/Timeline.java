// Stand-in for the Qupai SDK's Timeline: the editor's play cursor, the window around it and the
// overlay edit bars (times in ms). Listeners get "cursor_progress", "pause_or_play" (playing),
// "change_timeline_quantum", "timeline_editing", "timeline_overlay_edit", "add_edit_item" and
// "remove_edit_item".
package com.duanqu.qupai.effect;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public class Timeline {

    private PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private long progress;
    private long duration;
    private long quantumDuration;
    private long quantumStart;
    private long quantumEnd;
    private boolean videoPlayPaused = true;
    private int displayWidth;
    private int displayHeight;
    private int thumbnailLengthOneshot;
    private boolean onEditing;
    private boolean onOverlayTab;
    private final List<EditBarData> editBarDataList = new ArrayList<>();
    private EditBarData currentEditOverlay;

    public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
        changes.addPropertyChangeListener(name, listener);
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
        changes.removePropertyChangeListener(name, listener);
    }

    public void clearPropertyListener() {
        changes = new PropertyChangeSupport(this);
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        long old = this.progress;
        this.progress = progress;
        changes.firePropertyChange("cursor_progress", old, progress);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getQuantumDuration() {
        return quantumDuration;
    }

    public void setQuantumDuration(long quantumDuration) {
        this.quantumDuration = quantumDuration;
    }

    public long getQuantumStart() {
        return quantumStart;
    }

    public long getQuantumEnd() {
        return quantumEnd;
    }

    public void setQuantumStartAndEnd(long start, long end) {
        quantumStart = start;
        quantumEnd = end;
        changes.firePropertyChange("change_timeline_quantum", null, end - start);
    }

    public boolean isVideoPlayPaused() {
        return videoPlayPaused;
    }

    public void setVideoPlayPaused(boolean paused) {
        boolean wasPlaying = !videoPlayPaused;
        videoPlayPaused = paused;
        changes.firePropertyChange("pause_or_play", wasPlaying, !paused);
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public void setDisplayWidth(int width) {
        displayWidth = width;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setDisplayHeight(int height) {
        displayHeight = height;
    }

    public void setThumbnailLengthOneshot(int length) {
        thumbnailLengthOneshot = length;
    }

    public void setIsOnEditing(boolean editing) {
        boolean old = onEditing;
        onEditing = editing;
        changes.firePropertyChange("timeline_editing", old, editing);
    }

    public void setIsOnOverlayTab(boolean onOverlayTab) {
        this.onOverlayTab = onOverlayTab;
    }

    public List<EditBarData> getEditBarDataList() {
        return editBarDataList;
    }

    public void addEditbar2Timeline(EditBarData data) {
        editBarDataList.add(data);
        changes.firePropertyChange("add_edit_item", null, data);
    }

    public void removeEditbarFromTimeline(int id) {
        for (EditBarData data : new ArrayList<>(editBarDataList)) {
            if (data.getId() == id) {
                editBarDataList.remove(data);
                if (currentEditOverlay == data) {
                    currentEditOverlay = null;
                }
                changes.firePropertyChange("remove_edit_item", null, data);
            }
        }
    }

    public EditBarData getCurrentEditOverlay() {
        return currentEditOverlay;
    }

    public void setCurrentEditOverlayIndex(EditBarData data) {
        currentEditOverlay = data;
        changes.firePropertyChange("timeline_overlay_edit", null, data != null);
    }
}
