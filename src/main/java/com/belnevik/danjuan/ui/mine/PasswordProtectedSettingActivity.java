/*
 * Sets the protection password for the first time: the user types three digits twice, and either
 * the finish menu item or the done action on the second box calls savePassword. An incomplete pair
 * is refused with a toast. A matching pair is stored through AccountFacade and the activity ends
 * with RESULT_OK, while a mismatch clears both boxes. Unlike the change screen, no existing
 * password is checked.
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
 * @ClassName: PasswordProtectedSettingActivity
 * @Description: 设置保护密码的界面
 */

public class PasswordProtectedSettingActivity extends BaseAppbarTitleCenterActivity {

    private PasswordInput createPasswordInput;
    private PasswordInput repeatPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_protected_setting);
        initViews();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the keyboard is raised on the first box each time the screen
        // comes back.
        KeyboardUtil.showKeyboard(createPasswordInput);
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_finish supplies the finish item that onOptionsItemSelected turns into a save.
        getMenuInflater().inflate(R.menu.menu_finish, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()){
            case R.id.finish:
                savePassword();
                break;
            default:
                // Any other item goes to the base class, whose answer becomes the return value.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Saves the repeat text, which equals the first entry once matched, and returns RESULT_OK with
     * no data. An incomplete entry is refused first; on mismatch both inputs are cleared so the
     * pair is typed again from the start.
     */
    private void savePassword() {
        // An incomplete pair only shows a toast and keeps both entries, unlike a mismatch, which
        // clears them. For example, a first entry of "12" has length 2 and stops here before any
        // matching is tried.
        if(createPasswordInput.getText().length() < 3 || repeatPasswordInput.getText().length() < 3){
            ToastUtils.showText(this, "密码填写不完整！");
        }else if(isPasswordMatched()){
            String text = repeatPasswordInput.getText().toString();
            AccountFacade.setAuthPasswordText(text);
            setResult(RESULT_OK, null);
            finish();
        }else {
            createPasswordInput.clearInput();
            repeatPasswordInput.clearInput();
            ToastUtils.showText(this, "两次输入的密码不一致");
        }
    }

    /**
     * Only equality is tested; savePassword has already refused an entry shorter than three digits.
     */
    private boolean isPasswordMatched() {
        String createPassword = createPasswordInput.getText().toString();
        String repeatPassword = repeatPasswordInput.getText().toString();
        return createPassword.equals(repeatPassword);
    }

    /**
     * Both boxes get three cells and focus-dependent colors, with the border colors reused for the
     * dots. The length listeners do nothing, so saving happens only on an explicit action.
     */
    private void initViews() {
        setTitle("开启密码保护");
        showBackButton();
        createPasswordInput = (PasswordInput) findViewById(R.id.password_input_create);
        // The box count of 3 must match the literal 3 in savePassword's length check.
        createPasswordInput.setBoxCount(3);
        createPasswordInput.setFocusColorChangeEnable(true);
        createPasswordInput.setBorderNotFocusedColor(CompatUtils.getColorCompat(this, R.color.password_input_border_not_focused));
        createPasswordInput.setBorderFocusedColor(CompatUtils.getColorCompat(this, R.color.password_input_border_focused));
        createPasswordInput.setDotNotFocusedColor(CompatUtils.getColorCompat(this, R.color.password_input_border_not_focused));
        createPasswordInput.setDotFocusedColor(CompatUtils.getColorCompat(this, R.color.password_input_border_focused));
        createPasswordInput.setTextLenChangeListener(new PasswordInput.TextLenChangeListener() {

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
        // Only the second box saves on IME done; returning false also leaves the action to the
        // editor's default handling.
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
}
