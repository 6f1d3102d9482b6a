package com.belnevik.danjuan.ui.auth.validator;

/**
 * Checks one input; false keeps the dialog open.
 */
public interface InputValidator {

    boolean validate(CharSequence input);
}
