/*
 * Switches playback to a channel given as a numeric string id. playMhz parses the id and starts a
 * background task. Id 0 selects the personal channel with no network call; any other id fetches
 * channel info and uses the first channel returned. On success, the PlaybackListManager switches
 * channels and reports through the stored PlayActivityListener. When no channel comes back, a
 * toast is shown, and that cast requires the context to be an Activity.
 */
package com.talderex.radio.utils.cosmos;

import android.app.Activity;
import android.content.Context;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ChannelInfos;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.utils.L;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.Toaster;

import java.util.List;

public class PlayMHzUtils {


    private String TAG = PlayMHzUtils.class.getSimpleName();

    private PlayActivityListener playActivityListener;
    private Context context;
    public PlayMHzUtils(Context context, PlayActivityListener playActivityListener) {
        this.context = context;
        this.playActivityListener = playActivityListener;
    }


    public void playMhz(String channelId) {
        // Null or empty ids are ignored silently. Non-numeric ones such as "abc" fail parsing, are
        // only logged, and start no task.
        if (channelId == null || channelId.isEmpty() ) {
          return;
        }

        L.e(TAG, "playMhz===>channelId = " + channelId);

        try {
            int cid = Integer.parseInt(channelId);
            new GetPlayListTask(cid).execute();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "playMhz()-> channel id parse fail:" + channelId);
        }
    }

    private class GetPlayListTask extends SafeAsyncTask<Boolean> {
        private final int cid;
        /**
         * Set in call() and read in onSuccess; it is non-null only when call() returned true for a
         * non-zero cid.
         */
        private Channels.Channel channel;

        public GetPlayListTask(int cid) {
            this.cid = cid;
        }

        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();
            // Only logs the text of a string resource; nothing is shown to the user here.
            L.d(TAG, context.getString(R.string.switch_external_url));
        }

        @Override
        public Boolean call() throws Exception {

            // Cid 0 stands for the personal channel, which needs no lookup, so it always succeeds.
            if (cid == 0) {
                return true;
            } else {
                // 网络请求列表
                ChannelInfos channelInfos = FMApp.getFMApp().getFmApi().getChannelInfos(cid);
                if (null != channelInfos && null != channelInfos.data ) {
                    List<Channels.Channel> channels = channelInfos.data.channels;

                    // Only the first channel in the response is used. A null or empty list returns
                    // false, which leads to the failure toast in onSuccess.
                    if (null != channels && channels.size() > 0) {
                        channel = channels.get(0);
                        return true;
                    }
                }

                return false;

            }
        }

        /**
         * Exceptions, such as a failed getChannelInfos request, are only printed, with no message
         * to the user.
         */
        @Override
        protected void onException(Exception e) throws RuntimeException {
            // 数据获取失败
            e.printStackTrace();
        }

        @Override
        protected void onSuccess(Boolean result) throws Exception {

            if (result) {
                // Repeats the cid check from call() to pick the switch. For example, cid 0 calls
                // switchToPersonalChannel, while cid 42 with a fetched channel calls
                // switchToExternalChannel with that channel.
                if (cid == 0) {
                    FMApp.getFMApp().getPlaybackListManager()
                            .switchToPersonalChannel(null , playActivityListener);
                } else {
                    FMApp.getFMApp().getPlaybackListManager()
                            .switchToExternalChannel(channel,null, playActivityListener);
                }

            } else {
                Toaster.showShort(((Activity) context) , R.string.switch_external_url_failed);
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
        }
    }

}
