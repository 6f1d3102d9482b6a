// Stand-in for the Qupai SDK's EditBarData: the time span (ms) of one overlay on the timeline.
// Fires "edit_start" (editing on/off) and "edit_duration_change" (span).
package com.duanqu.qupai.effect;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class EditBarData {

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private int id;
    private long startTime;
    private long endTime;
    private long maxTime;
    private long minTime;
    private boolean expand;
    private boolean startOrEndEditing;
    private boolean visible = true;

    public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
        changes.addPropertyChangeListener(name, listener);
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
        changes.removePropertyChangeListener(name, listener);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setStartAndEnd(long start, long end) {
        startTime = start;
        endTime = end;
        changes.firePropertyChange("edit_duration_change", null, end - start);
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isStartOrEndEditing() {
        return startOrEndEditing;
    }

    public void setStartOrEndEditing(boolean editing) {
        boolean old = startOrEndEditing;
        startOrEndEditing = editing;
        changes.firePropertyChange("edit_start", old, editing);
    }

    public void setIsVisible(boolean visible) {
        this.visible = visible;
    }
}
