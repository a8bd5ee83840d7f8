/*
 * Starts or prepares channel playback after network checks. `playHz` toggles play and pause when
 * the channel is already the current playlist. Otherwise it plays at once on wifi or when online
 * play is allowed, asks through a dialog on mobile data, and shows a toast when offline.
 * `preparePlayHz` runs the same checks but ends in `prepareChannel` instead of `switchToChannel`.
 * `playPrivateHz` shows a guide dialog instead of playing when the guide state is 1.
 */
package com.talderex.radio.newview.utils;

import android.content.Context;

import com.bosch.myspin.serversdk.maps.MySpinJavaScriptHandler;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.Toaster;

public class ChannelPlayHelper {
    public static void playPrivateHz(final Context mContext, final Channels.Channel hz, final PlayActivityListener playActivityListener) {
        int state = FMApp.getFMApp().getAccountManager().getGuideStateValue();
        // Only the value 1 diverts to the dialog; any other state plays.
        if (state == 1) {
            GuideDialogUtils.showChannelDialog(mContext);
        } else {
            playHz(mContext, hz, playActivityListener);
        }
    }

    public static void playCollectionHz(final Context mContext, final Channels.Channel hz, final PlayActivityListener playActivityListener) {
        playHz(mContext, hz, playActivityListener);
    }

    public static void prepareCollectionHz(final Context mContext, final Channels.Channel hz, final PlayActivityListener playActivityListener) {
        preparePlayHz(mContext, hz, playActivityListener);
    }

    private static void preparePlayHz(final Context mContext, final Channels.Channel hz, final PlayActivityListener playActivityListener) {
        // Wifi or already-allowed online play proceeds directly. The mobile branch is reached only
        // after that fails, and the dialog's OK continues to the same prepare step.
        if (NetworkManager.isWifiConnected(mContext) || FMApp.getFMApp().getNetworkManager().canPlayOnline(mContext)) {
            doPreparePlay(mContext, hz, playActivityListener);
        } else if (NetworkManager.isMobileConnected(MySpinJavaScriptHandler.getActivity())
                && !FMApp.getFMApp().getNetworkManager().canPlayOnline(MySpinJavaScriptHandler.getActivity())) {
            new NetworkOpenTipDialog().showOpenMobileNetDialog(MySpinJavaScriptHandler.getActivity(), false)
                    .setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {

                        @Override
                        public void onOkClicked() {
                            doPreparePlay(mContext, hz, playActivityListener);
                        }
                    });
        } else if (!NetworkManager.isConnected(MySpinJavaScriptHandler.getActivity())) {
            Toaster.show(mContext.getResources().getString(R.string.check_net_work));
        }
    }

    private static void doPreparePlay(Context mContext, Channels.Channel hz, PlayActivityListener playActivityListener) {
        // Shown whenever mobile data is connected, including after the dialog's OK.
        if (NetworkManager.isMobileConnected(mContext)) {
            Toaster.show(mContext.getResources().getString(R.string.using_mobile_network));
        }
        FMApp.getFMApp().getPlaybackListManager().prepareChannel(false, hz, playActivityListener);
    }

    public static void playHz(final Context mContext,
                                final Channels.Channel hz,
                                final PlayActivityListener playActivityListener) {
        // A matching playlist id toggles playback without any network check.
        if (hz.id == ServiceUtils.getPlayListId()) {
            if (ServiceUtils.isPlaying()) {
                ServiceUtils.pause();
            } else {
                ServiceUtils.play();
            }
        } else if (NetworkManager.isWifiConnected(mContext) || FMApp.getFMApp().getNetworkManager().canPlayOnline(mContext)) {
            doPlay(mContext, hz, playActivityListener);
        } else if (NetworkManager.isMobileConnected(MySpinJavaScriptHandler.getActivity())
                && !FMApp.getFMApp().getNetworkManager().canPlayOnline(MySpinJavaScriptHandler.getActivity())) {
            new NetworkOpenTipDialog().showOpenMobileNetDialog(MySpinJavaScriptHandler.getActivity(), false)
                    .setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {

                        @Override
                        public void onOkClicked() {
                            doPlay(mContext, hz, playActivityListener);
                        }
                    });
        } else if (!NetworkManager.isConnected(MySpinJavaScriptHandler.getActivity())) {
            Toaster.show(mContext.getResources().getString(R.string.check_net_work));
        }
    }

    private static void doPlay(Context mContext, Channels.Channel hz, PlayActivityListener playActivityListener) {
        if (NetworkManager.isMobileConnected(mContext)) {
            Toaster.show(mContext.getResources().getString(R.string.using_mobile_network));
        }
        FMApp.getFMApp().getNetworkManager().canPlayOnline(MySpinJavaScriptHandler.getActivity());
        int channelId = hz.id;
        // Starts the channel, where `doPreparePlay` only prepares it through `prepareChannel`.
        FMApp.getFMApp().getPlaybackListManager().switchToChannel(false, hz, playActivityListener);
    }
}
