/*
 * Keeps the list of overlay controllers and tracks which one is being edited, turning touches on
 * an overlay's edit view into selecting, dragging and starting or ending its edit time. A Runnable
 * posted 3000 ms later on the current overlay's view ends that overlay's edit time. Most events
 * cancel the Runnable and post it again, so it fires only after 3 seconds with no taps, transforms
 * or long presses. onOverlayAdded makes the new overlay current and attaches a GestureDetector
 * that feeds one shared listener. In that listener, onDown decides whether the gesture drags,
 * onScroll moves the current overlay's content, and onSingleTapConfirmed switches overlays or
 * restarts editing, stopping the player first.
 */
package com.duanqu.qupai.effect;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay 管理实现
 */
public class OverlayManageImpl implements OverlaysManage {
    /**
     * Overlays in the order they were added; tap hit-testing walks this list from the start, so
     * the first visible overlay that contains the point wins.
     */
    private List<OverlayUIController> controllers = new ArrayList<OverlayUIController>();
    /**
     * The overlay that the delayed callback and the gestures act on; null before any overlay is
     * added and after the current one is removed.
     */
    private OverlayUIController currentEdit;
    private Player player;
    /**
     * Ends the current overlay's edit time unless it has already completed, so firing more than
     * once does no harm.
     */
    private final Runnable completedEditImage = new Runnable() {
        @Override
        public void run() {
            if(currentEdit != null && !currentEdit.isEditCompleted()) {
                currentEdit.editTimeCompleted();
            }
        }
    };
    /**
     * One listener shared by every overlay's GestureDetector, so its drag flag and last position
     * are shared state that onDown resets at the start of each gesture.
     */
    private final MyOnGestureListener gestureListener = new MyOnGestureListener();
    protected OverlayManageImpl(Player player) {
        this.player = player;
    }

    @Override
    public void onOverlayRemoved(OverlayUIController controller) {
        controllers.remove(controller);
        // Clearing the reference makes the null checks in the callback helpers skip the removed
        // overlay.
        if(controller == currentEdit)
            currentEdit = null;
    }

    @Override
    public void onOverlayAdded(OverlayUIController overlay) {
        controllers.add(overlay);
        // Cancel on the old current view before switching, because removeCallbacks only reaches
        // the view the Runnable was posted on.
        removeEditCallBack();
        currentEdit = overlay;
        View editOverlayView = overlay.getEditOverlayView();
        final GestureDetector gesture = new GestureDetector(editOverlayView.getContext(), gestureListener);
        editOverlayView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The result is ignored; returning true consumes every event so the detector sees
                // the whole down, move and up sequence.
                gesture.onTouchEvent(event);
                return true;
            }
        });
        // Starts the 3 s countdown for the newly added overlay.
        resetEditCompleted();
    }

    @Override
    public void onOverlayTextEditing(OverlayUIController controller) {
        controller.setTextEditCompleted(false);
        // While text is being typed the countdown is cancelled and not posted again, so the edit
        // session stays open.
        removeEditCallBack();
    }

    @Override
    public void onOverlayTransform(OverlayUIController controller) {
        resetEditCompleted();
    }

    @Override
    public void onOverlayTimeEditing(boolean hasTime) {
        // hasTime cancels the countdown; otherwise the countdown restarts.
        if(hasTime) {
            removeEditCallBack();
        }else {
            resetEditCompleted();
        }
    }

    @Override
    public OverlayUIController getCurrentEditOverlay() {
        return currentEdit;
    }

    /**
     * Returns the live list, so changes made by callers affect hit-testing.
     */
    protected List<OverlayUIController> getOverlays() {
        return controllers;
    }

    private void resetEditCompleted() {
        removeEditCallBack();
        // Removing before posting leaves at most one pending instance on the current view.
        postEditCallBack();
    }

    private void postEditCallBack() {
        if(currentEdit != null) {
            currentEdit.getEditOverlayView().postDelayed(completedEditImage, 3000);
        }
    }

    private void removeEditCallBack() {
        if(currentEdit != null) {
            currentEdit.getEditOverlayView().removeCallbacks(completedEditImage);
        }
    }

    private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Set by onDown for each gesture; it is true only until the first onDown runs.
         */
        boolean shouldDrag = true;
        boolean shouldDrag() {
            return shouldDrag;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            Log.d("MOVE", "onDoubleTapEvent");
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d("MOVE", "onSingleTapConfirmed");
            Log.d("MOVE", "onSingleTapUp");
            removeEditCallBack();
            // Not a drag: the current overlay's edit had completed, or the press landed outside
            // it.
            if(!shouldDrag) {
                boolean other = true;
                for(OverlayUIController controller : controllers) {
                    if(controller.isVisible() && controller.contentContains(e.getX(), e.getY())) {
                        other = false;
                        if(currentEdit != null && currentEdit != controller) {
                            if(!currentEdit.isEditCompleted())
                                currentEdit.editTimeCompleted();    //结束编辑时间
                        }
                        currentEdit = controller;
                        // Only an overlay whose edit has completed gets a new edit start, with the
                        // player stopped first; tapping an overlay that is still editing only
                        // selects it.
                        if(controller.isEditCompleted()) {   //第一次点击
                            player.stop();
                            controller.editTimeStart();      //开始编辑
                        }
                        break;
                    }
                }
                // A tap on empty space ends the current overlay's edit time.
                if(other && currentEdit != null) {
                    if(!currentEdit.isEditCompleted())
                        currentEdit.editTimeCompleted();
                }
            }else {
                // Drag branch: onDown found a current overlay still in edit time under the finger,
                // so a tap on a different visible overlay hands editing to that overlay.
                if (!currentEdit.isEditCompleted()) {
                    for(OverlayUIController controller : controllers) {
                        if(controller.isVisible() && controller.contentContains(e.getX(), e.getY())
                                && controller != currentEdit) {  //结束上一个控件开始这一个编辑时间
                            currentEdit.editTimeCompleted();
                            currentEdit = controller;
                            if(controller.isEditCompleted()) {   //第一次点击
                                player.stop();
                                controller.editTimeStart();
                            }
                            break;
                        }
                    }
                } else {
                    player.stop();
                    currentEdit.editTimeStart();
                }
            }
            // Each tap ends by restarting the countdown on whichever overlay is now current.
            resetEditCompleted();
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.d("MOVE", "onShowPress");
        }
        float mPosX, mPosY;
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(shouldDrag()) {
                // Zero coordinates mark the first scroll of the gesture (onDown clears them), so
                // the start point is taken from the down event; for example, down at (100,200) and
                // e2 at (110,205) moves the content by (10,5), and a next e2 at (115,205) moves it
                // by (5,0).
                if (mPosX == 0 || mPosY == 0) {
                    mPosX = e1.getX();
                    mPosY = e1.getY();
                }
                float x = e2.getX();
                float y = e2.getY();
                currentEdit.moveContent(x - mPosX, y - mPosY);
                mPosX = x;
                mPosY = y;
            }
            Log.d("MOVE", "onScroll shouldDrag : " + shouldDrag + " x : " + mPosX + " y : " + mPosY + " dx : " + distanceX + " dy : " + distanceY);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d("MOVE", "onLongPress");
            // A long press restarts the countdown and leaves the selection unchanged.
            resetEditCompleted();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d("MOVE", "onFling");
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("MOVE", "onDown (" + e.getX() + " : " + e.getY() + ")");
            if(currentEdit != null) {
                // Drag only when the current overlay is still in edit time and the press falls
                // inside its content; otherwise the gesture is handled as a tap.
                shouldDrag = (!currentEdit.isEditCompleted() && currentEdit.contentContains(e.getX(), e.getY()));
            }else {
                shouldDrag = false;
            }
            mPosX = 0;
            mPosY = 0;
            return false;
        }
    }
}
