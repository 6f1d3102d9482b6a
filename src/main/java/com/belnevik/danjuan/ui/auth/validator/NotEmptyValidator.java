package com.belnevik.danjuan.ui.auth.validator;

import android.text.TextUtils;

/**
 * Accepts any input that is not empty.
 */
public class NotEmptyValidator extends BaseValidator {

    @Override
    protected boolean isValid(CharSequence input) {
        return !TextUtils.isEmpty(input);
    }
}
