/*
 * Tencent share callback that logs a success through ShareSuccessUtils when a share completes; the
 * error and cancel callbacks take no action.
 */
package com.talderex.radio.ui.share;

import com.talderex.radio.utils.ShareSuccessUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class BaseUiListener implements IUiListener {
    @Override
    public void onComplete(Object object) {

        ShareSuccessUtils.sendSuccessLog();

    }

    @Override
    public void onError(UiError error) {

    }

    @Override
    public void onCancel() {

    }
}
