// Stand-in for the Qupai SDK's TextOnlyEditOverlay: an overlay holding only text, editable until
// the edit is completed.
package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TextOnlyEditOverlay extends AbstractEditOverlay {

    private boolean editCompleted = true;

    public TextOnlyEditOverlay(Context context) {
        super(context);
    }

    public TextOnlyEditOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditCompleted(boolean completed) {
        editCompleted = completed;
        setActivated(completed);
    }
}
