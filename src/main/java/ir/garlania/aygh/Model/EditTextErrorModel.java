/*
 * Pairs an input field with the error message to show for it, plus an optional TextInputLayout.
 * The layout is left null when the two-argument constructor is used, so callers must check
 * getInputLayout before using it.
 */
package ir.garlania.aygh.Model;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class EditTextErrorModel {

    private final EditText editText;
    private final String error;
    /**
     * Not final because the two-argument constructor never sets it, so it stays null.
     */
    private TextInputLayout inputLayout;

    public EditTextErrorModel(TextInputLayout inputLayout, EditText editText, String error) {
        this.inputLayout = inputLayout;
        this.editText = editText;
        this.error = error;
    }

    /**
     * For fields without a TextInputLayout; the error can then only be shown on the EditText
     * itself.
     */
    public EditTextErrorModel(EditText editText, String error) {
        this.editText = editText;
        this.error = error;
    }

    public EditText getEditText() {
        return editText;
    }

    public String getError() {
        return error;
    }

    /**
     * Returns null for objects built with the two-argument constructor.
     */
    public TextInputLayout getInputLayout() {
        return inputLayout;
    }
}
