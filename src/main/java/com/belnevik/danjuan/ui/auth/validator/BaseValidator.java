package com.belnevik.danjuan.ui.auth.validator;

/**
 * A validator that reports each result to its listener, valid or not, before the dialog acts on
 * it.
 */
public abstract class BaseValidator implements InputValidator {

    public interface OnValidateListener {
        void onValidate(InputValidator validator, Boolean isValid, CharSequence message);
    }

    private OnValidateListener listener;

    public BaseValidator setOnValidateListener(OnValidateListener listener) {
        this.listener = listener;
        return this;
    }

    protected abstract boolean isValid(CharSequence input);

    @Override
    public boolean validate(CharSequence input) {
        boolean valid = isValid(input);
        if (listener != null) {
            listener.onValidate(this, valid, input);
        }
        return valid;
    }
}
