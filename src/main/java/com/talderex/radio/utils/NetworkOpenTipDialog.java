/*
 * Shows a yes/no dialog asking whether mobile data may be used, with a message chosen for either
 * downloading or playback. On OK it turns on the matching NetworkManager permission,
 * offline-on-mobile or play-on-mobile, and then calls an optional listener.
 * showOpenMobileNetDialog returns this, so a caller can chain setOnDialogResultListener after
 * showing.
 */
package com.talderex.radio.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;

public class NetworkOpenTipDialog {
    /**
     * Built on the first show and reused by later calls, so the message and isDownload captured by
     * the first call stay in effect for this instance.
     */
    private AlertDialogFragment alertDialogFragment;

    /**
     * The context is cast to FragmentActivity both to build and to show the dialog, so any other
     * Context type throws ClassCastException.
     */
    public NetworkOpenTipDialog showOpenMobileNetDialog(final Context context, final boolean isDownload) {

        if (alertDialogFragment == null) {
            alertDialogFragment = new AlertDialogFragment.Builder((FragmentActivity) context)
                    .setMessage(context.getString(
                            isDownload ? R.string.using_mobile_network_dialog_tip_download
                                    : R.string.using_mobile_network_dialog_tip))
                    .setShowTitle(false)
                    .setHasCancelOk(true)
                    .setCancel(R.string.using_mobile_network_dialog_tip_no)
                    .setOk(R.string.using_mobile_network_dialog_tip_yes)
                    .setListener(new DialogResultListener() {
                        @Override
                        public void onDialogResult(int requestCode, int resultCode, Bundle data) {
                            // Only the OK result changes state; Cancel and every other result code
                            // are ignored.
                            switch (resultCode) {
                                // -1 is the OK result
                                case -1:
                                    if (isDownload) {
                                        FMApp.getFMApp().getNetworkManager().setOfflineOnMobile(true);
                                    } else {
                                        FMApp.getFMApp().getNetworkManager().setPlayOnMobile(true);
                                    }
                                    // The listener is read when OK is clicked, not when the dialog
                                    // is built. A listener set after show, as by chaining, is
                                    // still notified.
                                    if (onDialogResultListener != null) {
                                        onDialogResultListener.onOkClicked();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .create();
        }
        alertDialogFragment.show((FragmentActivity) context);
        return this;
    }

    private OnDialogResultListener onDialogResultListener;

    public void setOnDialogResultListener(OnDialogResultListener onDialogResultListener) {
        this.onDialogResultListener = onDialogResultListener;
    }

    public interface OnDialogResultListener {
        void onOkClicked();
    }
}
