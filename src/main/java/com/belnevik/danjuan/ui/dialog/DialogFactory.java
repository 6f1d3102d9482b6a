package com.belnevik.danjuan.ui.dialog;

import com.belnevik.danjuan.ui.auth.passwordinput.PasswordInputDialog;

public class DialogFactory {

    public static LoadingDialog createLoadingDialog(String text) {
        return LoadingDialog.newInstance(text);
    }

    public static ActionSheetDialog createActionSheet(String title, String[] items,
            ActionSheetDialog.CaptureSelectListener listener) {
        return ActionSheetDialog.create(title, items, listener);
    }

    public static ConfirmDialog2 createConfirm(String titleText,
            BaseDialog.OnDialogClickListener listener) {
        ConfirmDialog2 dialog = ConfirmDialog2.create(titleText);
        dialog.setOnButtonClickListener(listener);
        return dialog;
    }

    public static ConfirmDialog2 createConfirmWithButtons(String titleText,
            String okButtonLabel, String cancelButtonLabel,
            BaseDialog.OnDialogClickListener listener) {
        ConfirmDialog2 dialog = ConfirmDialog2.create(titleText, okButtonLabel, cancelButtonLabel);
        dialog.setOnButtonClickListener(listener);
        return dialog;
    }

    public static InformationDialog createInformationDialog(String text) {
        return InformationDialog.newInstance(text);
    }

    public static PasswordInputDialog createPasswordInput(String text) {
        return PasswordInputDialog.newInstance(text);
    }

    public static EditTextDialog createEditTextDialog(String title, String text) {
        return EditTextDialog.newInstance(title, text);
    }

    public static SelectDialog createInput(String title, String text,
            BaseDialog.OnDialogClickListener listener) {
        SelectDialog dialog = SelectDialog.newInstance(title, text == null || text.trim().length() == 0 ? "": text);
        dialog.setOnButtonClickListener(listener);
        return dialog;
    }

}
