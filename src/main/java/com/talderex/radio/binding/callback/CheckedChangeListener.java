package com.talderex.radio.binding.callback;

import android.widget.CompoundButton;

/**
 * Listener the data-binding classes put on a compound button (the class the data-binding compiler
 * would write): a change is handed to the binding with the id of the binding that set it.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public interface CheckedChangeCallback {
        void onCheckedChanged(int sourceId, CompoundButton buttonView, boolean isChecked);
    }

    private final CheckedChangeCallback callback;
    private final int sourceId;

    public CheckedChangeListener(CheckedChangeCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        callback.onCheckedChanged(sourceId, buttonView, isChecked);
    }
}
