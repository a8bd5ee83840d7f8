/*
 * Stand-in for the Bosch mySPIN keyboard library (proprietary, not served): what a head-unit keyboard writes
 * into, here the EditText on the phone.
 */
package com.bosch.myspin.keyboardlib.uielements;

import android.text.Editable;
import android.widget.EditText;

public class KeyboardInputWriter {
    private final EditText editText;
    private boolean maxLimitExceeded;

    public KeyboardInputWriter(EditText editText) {
        this.editText = editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public int getSelectionStart() {
        return Math.max(0, editText.getSelectionStart());
    }

    public int getSelectionEnd() {
        return Math.max(0, editText.getSelectionEnd());
    }

    public void setSelection(int index) {
        editText.setSelection(Math.min(index, editText.length()));
    }

    public void setSelection(int start, int end) {
        int length = editText.length();
        editText.setSelection(Math.min(start, length), Math.min(end, length));
    }

    /** Replaces the whole text. */
    public void writeText(String text) {
        int before = text.length();
        editText.setText(text);
        maxLimitExceeded = editText.length() < before;
    }

    /** Replaces the characters from start to end with text. */
    public void writeText(String text, int start, int end) {
        Editable editable = editText.getText();
        int expected = editable.length() - (end - start) + text.length();
        editable.replace(start, end, text);
        maxLimitExceeded = editable.length() < expected;
    }

    /** Whether the last write was cut short by the field's length limit. */
    public boolean maxLimitExceeded() {
        return maxLimitExceeded;
    }

    public int getImeOptions() {
        return editText.getImeOptions();
    }

    public void onEditorAction(int action) {
        editText.onEditorAction(action);
    }
}
