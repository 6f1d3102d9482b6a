package com.belnevik.danjuan.ui.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public abstract class BaseDialog extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    public static final int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
    public static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

    private static final int DISMISS = 0x43;
    private static final int CANCEL = 0x44;
    private static final int SHOW = 0x45;
    private static final int CLICK = 0x46;
    private static final int LAYOUT = 0x47;

    private boolean cancelable = true;

    private boolean transparentBackground = true;
    private float dimAmount = 0.5f;
    private int windowAnimations = 0;
    private int gravity = Gravity.CENTER;

    private float widthRatio = 0;
    private float heightRatio = 0;

    private Message dismissMessage;
    private Message cancelMessage;
    private Message showMessage;
    private Message buttonMessage;
    private Message layoutMessage;

    private final Handler handler = new WeakCallbackHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cancelable) {
            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dimAmount;
        if (windowAnimations > 0) {
            params.windowAnimations = windowAnimations;
        }
        params.gravity = gravity;

        // Ratios in (0, 1] size the window relative to the screen
        if (widthRatio > 0 && widthRatio <= 1 || heightRatio > 0 && heightRatio <= 1) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (widthRatio > 0 && widthRatio <= 1) {
                params.width = (int) (dm.widthPixels * widthRatio);
            }
            if (heightRatio > 0 && heightRatio <= 1) {
                params.height = (int) (dm.heightPixels * heightRatio);
            }
        }

        window.setAttributes(params);
        if (transparentBackground) {
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        if (showMessage != null) {
            Message.obtain(showMessage).sendToTarget();
        }
        getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroyView() {
        if (getView() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelMessage != null) {
            Message.obtain(cancelMessage).sendToTarget();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissMessage != null) {
            Message.obtain(dismissMessage).sendToTarget();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        setPrivateField("mDismissed", false);
        setPrivateField("", true);
        if (!isAdded() && !isVisible() && !isRemoving()) {
            FragmentTransaction ft = manager.beginTransaction();
            if (!isAdded()) {
                ft.add(this, tag);
            }
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        setPrivateField("mDismissed", false);
        setPrivateField("", true);
        if (!isAdded()) {
            transaction.add(this, tag);
        }
        setPrivateField("mViewDestroyed", false);
        int backStackId = transaction.commitAllowingStateLoss();
        setPrivateField("mBackStackId", backStackId);
        return backStackId;
    }

    @Override
    public void dismiss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onGlobalLayout() {
        if (layoutMessage != null && layoutMessage != null) {
            View view = getView();
            if (view != null) {
                Bundle data = new Bundle();
                int[] pos = new int[2];
                view.getLocationOnScreen(pos);
                data.putInt("left", pos[0]);
                data.putInt("top", pos[1]);
                data.putInt("width", view.getWidth());
                data.putInt("height", view.getHeight());

                layoutMessage.setData(data);
                Message.obtain(layoutMessage).sendToTarget();
            }
        }
    }

    // Writes a private DialogFragment field by reflection
    private void setPrivateField(String filedName, Object value) {
        try {
            Field declaredField = DialogFragment.class.getDeclaredField(filedName);
            declaredField.setAccessible(true);
            declaredField.set(this, value);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    protected void sendButtonResult(int which) {
        if (buttonMessage != null) {
            buttonMessage.arg1 = which;
            Message.obtain(buttonMessage).sendToTarget();
        }
        dismiss();
    }

    public void setDimAmount(float dimAmount) {
        if (dimAmount >= 0 && dimAmount <= 1)
            this.dimAmount = dimAmount;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        if (listener != null) {
            dismissMessage = handler.obtainMessage(DISMISS, listener);
        } else {
            dismissMessage = null;
        }
    }

    public void setOnShowListener(ShowListener listener) {
        if (listener != null) {
            showMessage = handler.obtainMessage(SHOW, listener);
        } else {
            showMessage = null;
        }
    }

    public void setOnButtonClickListener(OnDialogClickListener listener) {
        if (listener != null) {
            buttonMessage = handler.obtainMessage(CLICK, listener);
        } else {
            buttonMessage = null;
        }
    }

    public void setOnLayoutListener(OnDialogScrollListener listener) {
        if (listener != null) {
            layoutMessage = handler.obtainMessage(LAYOUT, listener);
        } else {
            layoutMessage = null;
        }
    }

    // Dispatches listener callbacks while holding the dialog only weakly
    private static final class WeakCallbackHandler extends Handler {

        private final WeakReference<BaseDialog> owner;

        public WeakCallbackHandler(BaseDialog fragment) {
            owner = new WeakReference<BaseDialog>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS:
                    OnDismissListener dismissListener = (OnDismissListener) msg.obj;
                    dismissListener.onDismiss(owner.get());
                    break;
                case CANCEL:
                    CancelListener cancelListener = (CancelListener) msg.obj;
                    cancelListener.onCancel(owner.get());
                    break;
                case SHOW:
                    ShowListener showListener = (ShowListener) msg.obj;
                    showListener.onShow(owner.get());
                    break;
                case CLICK:
                    OnDialogClickListener clickListener = (OnDialogClickListener) msg.obj;
                    clickListener.onButtonClick(owner.get(), msg.arg1);
                    break;
                case LAYOUT:
                    OnDialogScrollListener scrollListener = (OnDialogScrollListener) msg.obj;
                    Bundle data = msg.getData();
                    scrollListener.onLayout(owner.get(), data.getInt("left"), data.getInt("top"),
                            data.getInt("width"), data.getInt("height"));
                    break;
            }
        }

    }

    public interface OnDialogScrollListener {
        public void onLayout(BaseDialog dialog, int left, int top, int width, int height);
    }

    public interface OnDialogClickListener {
        public void onButtonClick(BaseDialog dialog, int which);
    }

    public interface ShowListener {
        public void onShow(BaseDialog dialog);
    }

    public interface OnDismissListener {
        public void onDismiss(BaseDialog dialog);
    }

    public interface CancelListener {
        public void onCancel(BaseDialog dialog);
    }

}
