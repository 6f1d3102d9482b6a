package com.belnevik.danjuan.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;

/**
 * Shows a friend's icon with an editable name that starts as the given default, reporting OK as -1
 * and cancel as -2 through sendButtonResult. The caller reads the edited name with getInput after
 * the result arrives.
 */
public class NoteFriendNameDialog extends BaseDialog implements View.OnClickListener {

    private String iconUrl;
    private String defaultName;

    private EditText nameInput;

    public static NoteFriendNameDialog newInstance(String iconUrl, String defaultName) {
        NoteFriendNameDialog dialog = new NoteFriendNameDialog();
        dialog.iconUrl = iconUrl;
        dialog.defaultName = defaultName;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_note_friend_name, container);

        ImageView iconView = (ImageView) view.findViewById(R.id.img_icon);
        // A blank or null URL skips loading, so the layout's own image stays; otherwise the
        // default user icon is passed as the fallback.
        if (!StringUtil.isBlank(iconUrl)) {
            ImageLoader.load(view.getContext(), iconUrl, iconView, R.mipmap.user_icon_default);
        }

        this.nameInput = (EditText) view.findViewById(R.id.edt_input);
        this.nameInput.setText(defaultName);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);

        return view;
    }

    /**
     * Returns null until onCreateView has run; after that it returns the field's current text, so
     * reading it when OK is reported gives the edited name.
     */
    public CharSequence getInput() {
        return this.nameInput != null ? this.nameInput.getText() : null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                sendButtonResult(-1);
                break;
            case R.id.btn_cancel:
                sendButtonResult(-2);
                break;
            default:
                break;
        }
    }
}
