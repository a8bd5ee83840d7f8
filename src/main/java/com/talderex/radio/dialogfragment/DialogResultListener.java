package com.talderex.radio.dialogfragment;

import android.os.Bundle;

/**
 * Receives dialog results; dialogId lets one listener tell several dialogs apart.
 */
public interface DialogResultListener {
    /**
     * DialogFragment的result回调方法.
     * @param dialogId 当前dialog的id
     * @param resultCode    结果码
     * @param data  数据
     */
    void onDialogResult(int dialogId, int resultCode, Bundle data);
}
