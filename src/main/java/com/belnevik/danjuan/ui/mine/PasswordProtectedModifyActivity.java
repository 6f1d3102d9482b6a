/*
 * Lets the user change a three-digit protection password. Three box inputs take the current
 * password, the new one and its repeat. Either the finish menu item or the keyboard's done action
 * on the repeat box calls savePassword, which asks isInputValid to compare the old entry with the
 * password held by AccountFacade. When that check fails, isInputValid leaves a toast message in
 * errorMessage. On success the new password is stored through AccountFacade and the activity
 * returns RESULT_OK; on failure all three boxes are cleared and the message is shown.
 */
package com.belnevik.danjuan.ui.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.ui.auth.passwordinput.PasswordInput;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.util.CompatUtils;
import com.belnevik.danjuan.util.KeyboardUtil;
import com.belnevik.danjuan.util.ToastUtils;

/**
 * @ClassName: PasswordProtectedModifyActivity
 * @Description: 修改密码保护
 */

public class PasswordProtectedModifyActivity extends BaseAppbarTitleCenterActivity {

    private PasswordInput oldPasswordInput;
    private PasswordInput newPasswordInput;
    private PasswordInput repeatPasswordInput;
    /**
     * Written only by isInputValid when its check fails and read right after by savePassword; it
     * keeps the last message, so it means something only straight after a false result.
     */
    private String errorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_protected_modify);
        initViews();
    }

    /**
     * All three inputs get the same setup: three boxes and focus-dependent border and dot colors,
     * with the border colors reused for the dots. The length listeners are empty, so typing digits
     * triggers nothing; saving waits for the menu item or the done action.
     */
    private void initViews() {
        setTitle("修改密码保护");
        showBackButton();
        oldPasswordInput = (PasswordInput) findViewById(R.id.password_input_old);
        // The length 3 checked in isInputValid assumes this box count of 3, so the two must change
        // together.
        oldPasswordInput.setBoxCount(3);
        oldPasswordInput.setFocusColorChangeEnable(true);
        oldPasswordInput.setBorderNotFocusedColor(CompatUtils.getColorCompat(this, R.color.password_input_border_not_focused));
        oldPasswordInput.setBorderFocusedColor(CompatUtils.getColorCompat(this, R.color.password_input_border_focused));
        oldPasswordInput.setDotNotFocusedColor(CompatUtils.getColorCompat(this, R.color.password_input_border_not_focused));
        oldPasswordInput.setDotFocusedColor(CompatUtils.getColorCompat(this, R.color.password_input_border_focused));
        oldPasswordInput.setTextLenChangeListener(new PasswordInput.TextLenChangeListener() {
            @Override
            public void onTextLenChanged(CharSequence passwordText, int currentTextLen) {

            }
        });

        newPasswordInput = (PasswordInput) findViewById(R.id.password_input_new);
        newPasswordInput.setBoxCount(3);
        newPasswordInput.setFocusColorChangeEnable(true);
        newPasswordInput.setBorderNotFocusedColor(CompatUtils.getColorCompat(this, R.color.password_input_border_not_focused));
        newPasswordInput.setBorderFocusedColor(CompatUtils.getColorCompat(this, R.color.password_input_border_focused));
        newPasswordInput.setDotNotFocusedColor(CompatUtils.getColorCompat(this, R.color.password_input_border_not_focused));
        newPasswordInput.setDotFocusedColor(CompatUtils.getColorCompat(this, R.color.password_input_border_focused));
        newPasswordInput.setTextLenChangeListener(new PasswordInput.TextLenChangeListener() {
            @Override
            public void onTextLenChanged(CharSequence passwordText, int currentTextLen) {

            }
        });

        repeatPasswordInput = (PasswordInput) findViewById(R.id.password_input_repeat);
        repeatPasswordInput.setBoxCount(3);
        repeatPasswordInput.setFocusColorChangeEnable(true);
        repeatPasswordInput.setBorderNotFocusedColor(CompatUtils.getColorCompat(this, R.color.password_input_border_not_focused));
        repeatPasswordInput.setBorderFocusedColor(CompatUtils.getColorCompat(this, R.color.password_input_border_focused));
        repeatPasswordInput.setDotNotFocusedColor(CompatUtils.getColorCompat(this, R.color.password_input_border_not_focused));
        repeatPasswordInput.setDotFocusedColor(CompatUtils.getColorCompat(this, R.color.password_input_border_focused));
        repeatPasswordInput.setTextLenChangeListener(new PasswordInput.TextLenChangeListener() {
            @Override
            public void onTextLenChanged(CharSequence passwordText, int currentTextLen) {

            }
        });
        // Only the repeat box, the last field, reacts to the IME done action. Returning false
        // leaves the action unconsumed, so the editor's default handling still runs after
        // savePassword.
        repeatPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    savePassword();
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every resume, not just the first, so the keyboard opens on the old-password box
        // each time the screen comes back to the foreground.
        KeyboardUtil.showKeyboard(oldPasswordInput);
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finish, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.finish:
                savePassword();
                break;
            default:
                // Any other item goes to the base class, and its return value is passed back.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void savePassword() {
        if(isInputValid()){
            // The repeat text is saved; isInputValid has just shown it equals the new entry.
            String passwordText = repeatPasswordInput.getText().toString();
            AccountFacade.setAuthPasswordText(passwordText);
            setResult(RESULT_OK);
            finish();
        }else {
            // Every box is cleared on any failure, even a box that was right, so the user types
            // all three again.
            oldPasswordInput.clearInput();
            newPasswordInput.clearInput();
            repeatPasswordInput.clearInput();
            ToastUtils.showText(this, errorMessage);
        }
    }

    /**
     * Passes when the stored password equals the old input and the new input, three digits long,
     * equals the repeat. On failure the lengths pick the message. For example, old "123" matching
     * the stored value, new "45" and repeat "45" fail; the new one has length 2, so the message is
     * the incomplete one.
     */
    private boolean isInputValid() {
        /**
         * 判断结果：
         * 有一个未填写完整：密码填写不完整
         * oldInput != authPasswordText：旧密码不正确
         * newInput != repeatInput：新密码两次输入不一致
         */
        boolean result;
        // Every comparison is called on authPasswordText, so this screen needs a non-null stored
        // password.
        String authPasswordText = AccountFacade.getAuthPasswordText();
        String oldInput = oldPasswordInput.getText().toString();
        String newInput = newPasswordInput.getText().toString();
        String repeatInput = repeatPasswordInput.getText().toString();
        // Only the new entry's length is tested here; the old one needs no length test because it
        // must equal the stored value.
        if(authPasswordText.equals(oldInput) && newInput.equals(repeatInput) && newInput.length() == 3){
            result = true;
        }else {
            result = false;
            // Message priority: any box shorter than three gives the incomplete message, even when
            // the old password is also wrong. With all three full, a wrong old password wins over
            // a mismatch. For example, old "999" against stored "123", new "456" and repeat "457"
            // gives only the wrong-old message.
            if(oldInput.length() == 3 && newInput.length() == 3 && repeatInput.length() == 3) {
                if(!authPasswordText.equals(oldInput)){
                    errorMessage = "旧密码不正确，请重新输入！";
                }else if(!newInput.equals(repeatInput)){
                    errorMessage = "新密码两次输入不一致，请重新输入！";
                }
            }else {
                errorMessage = "密码填写不完整！";
            }
        }
        return result;
    }
}
