package com.belnevik.danjuan.ui.auth.passwordinput;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.util.ToastUtils;

/**
 * Asks for the app-lock PIN and stays until the right one is typed.
 */
public class PasswordInputDialog extends BaseDialog {

    private static final int BOX_COUNT = 3;

    private String message;
    private PasswordInput passwordInput;

    public static PasswordInputDialog newInstance(String message) {
        PasswordInputDialog dialog = new PasswordInputDialog();
        dialog.message = message;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_password_input, container);
        ((TextView) view.findViewById(R.id.tv_title)).setText(message);
        passwordInput = (PasswordInput) view.findViewById(R.id.password_input);
        passwordInput.setBoxCount(BOX_COUNT);
        passwordInput.setTextLenChangeListener(new PasswordInput.TextLenChangeListener() {
            @Override
            public void onTextLenChanged(CharSequence passwordText, int currentTextLen) {
                if (currentTextLen == BOX_COUNT) {
                    check(passwordText.toString());
                }
            }
        });
        return view;
    }

    private void check(String passwordText) {
        if (passwordText.equals(AccountFacade.getAuthPasswordText())) {
            AccountFacade.setAuthPasswordTimestamp(System.currentTimeMillis());
            sendButtonResult(BUTTON_POSITIVE);
        } else {
            passwordInput.clearInput();
            ToastUtils.showText(getActivity(), "密码错误");
        }
    }
}
