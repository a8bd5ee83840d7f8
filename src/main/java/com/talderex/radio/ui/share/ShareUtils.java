/*
 * Records a song share on the server in the background and, when it succeeds, may ask the UI to
 * show a rating dialog. Each instance keeps at most one request in flight, because starting a new
 * share cancels the previous task first. The SOURCE_ constants name share destinations and are
 * passed as the source argument. The task reads the API from the app singleton, and on success it
 * posts an event through FMBus instead of touching any screen directly.
 */
package com.talderex.radio.ui.share;

import android.content.Intent;

import com.talderex.radio.FMApp;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.RateUtils;

public class ShareUtils {

    /**
     * Values for the source argument of addSongToUserShareSongList; they are sent to the server
     * unchanged.
     */
    public static final String SOURCE_QQ = "qq";
    public static final String SOURCE_QZONE = "qzone";
    public static final String SOURCE_TENCENT_WEIBO = "tencentweibo";
    public static final String SOURCE_WEIBO = "weibo";
    public static final String SOURCE_DOUBAN = "douban";
    public static final String SOURCE_WECHAT_FRIENDS = "wechat-friends";
    public static final String SOURCE_WECHAT_TIMELINE = "wechat-timeline";

    private String IS_FIRST_SHARE = "IS_FIRST_SHARE";

    /**
     * The single running task. It is null when idle or after cancelTask.
     */
    private AddToShareSongListTask addToShareSongListTask;

    /**
     * Any earlier unfinished share is cancelled and dropped before the new task starts, so only
     * the latest call can reach onSuccess.
     */
    public void addSongToUserShareSongList(int songId, String comment,
                                           String source) {
        if (addToShareSongListTask != null) {
            addToShareSongListTask.cancel(true);
            addToShareSongListTask = null;
        }
        addToShareSongListTask = new AddToShareSongListTask(songId, comment,
                source);
        addToShareSongListTask.execute();
    }

    /**
     * Call when the owner goes away. The field is cleared so that a later
     * addSongToUserShareSongList starts fresh.
     */
    public void cancelTask() {
        if (addToShareSongListTask != null) {
            addToShareSongListTask.cancel(true);
            addToShareSongListTask = null;
        }
    }

    private class AddToShareSongListTask extends SafeAsyncTask<String> {

        private int songId;
        private String comment;
        private String source;

        public AddToShareSongListTask(int songId, String comment, String source) {
            this.songId = songId;
            this.comment = comment;
            this.source = source;
        }

        @Override
        protected void onPreExecute() throws Exception {

        }

        @Override
        public String call() throws Exception {
            // The server's response string is passed to onSuccess, which does not read it.
            return FMApp.getFMApp().getFmApi().addToUserShareSongList(
                    songId, comment, source);
        }

        @Override
        protected void onSuccess(String jString) throws Exception {
            // The rating dialog is requested only when RateUtils says it is due. The bus event
            // leaves the choice of which screen shows it to whoever subscribes.
            if (RateUtils.needShowDialog(FMApp.getFMApp())) {
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_SHOW_RATE_DIALOG));
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {

        }

        @Override
        protected void onFinally() throws RuntimeException {

        }
    }


    private void sendFirstShareBroadcast() {
        Intent intent = new Intent("SHARE_SONG");
        FMApp.getFMApp().sendBroadcast(intent);
    }

}
