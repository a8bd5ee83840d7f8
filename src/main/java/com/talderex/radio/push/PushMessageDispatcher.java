/*
 * Turns a push message into an offline song download. It drops a message whose id equals the last
 * stored id, then records the new id in shared preferences. Next it takes a song id from the
 * "start" query parameter of the content URI. Finally it starts a task that fetches that song from
 * the app API and passes it to the app's downloader manager. Only the most recent id is kept, so a
 * repeat is caught only when it immediately follows the same message.
 */
package com.talderex.radio.push;

import android.content.Context;
import android.net.Uri;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.talderex.radio.utils.Toaster;

import java.util.Arrays;
import java.util.List;

/**
 * 思路：服务端推送一个消息过来，我解析消息内容，然后调用下载歌曲的方法
 */
public class PushMessageDispatcher {

    private String TAG = getClass().getName();

    /**
     * Shared-preference key holding a single message id; each new message overwrites it.
     */
    private String LAST_PUSH_MESSAGE_ID = "LAST_PUSH_MESSAGE_ID";

    public void dispatchMessage(Context context, MyPushMessage msg) {
        if (msg == null) {
            return;
        }

        boolean isMessageReceived = isMessageReceived(context, msg.messageId);
        if (!isMessageReceived) {//之前没收到这条消息
            // The id is saved before the content is parsed, so a message whose content yields no
            // song id is still marked as received and a resend with the same id is ignored.
            saveMessageId(context, msg.messageId);
            String songId = resolveSongId(msg.content);
            if (songId == null || songId.isEmpty()) {
                LogUtils.e(TAG, "dispatchMessage()->获取歌曲Id为空");
                return;
            }
            LogUtils.e(TAG, "dispatchMessage()->得到songId:" + songId);
            getSongInfoAndDownload(songId);
        } else {
            LogUtils.e(TAG, "dispatchMessage()->消息已经存在");
        }
    }

    /**
     * Returns "" rather than null when anything is missing; the condition on size amounts to size
     * >= 2. For example, start "12g34g56" splits to ["12","34","56"] and gives "12g34/", while
     * "12g" splits to ["12"] because split drops trailing empty strings, and gives "".
     */
    public String resolveSongId(String content) {
        String songId = "";
        if (content != null) {
            String start = Uri.parse(content).getQueryParameter("start");
            if (start != null) {
                List<String> strings = Arrays.asList(start.split("g"));
                if (strings != null && !strings.isEmpty()) {
                    int size = strings.size();
                    if (size >= 3 || size == 2) {
                        songId = strings.get(0) + "g" + strings.get(1) + "/";
                    }
                }
            }
        }
        return songId;
    }

    private void getSongInfoAndDownload(String songId) {
        new GetSongInfoTask(songId).execute();
    }

    private boolean isMessageReceived(Context context, String messageId) {
        // A null id never counts as received, so it is dispatched every time.
        if (messageId == null) {
            return false;
        }
        String lastMsgId = SharedPreferenceUtils.getString(context, LAST_PUSH_MESSAGE_ID, "");
        if (messageId.equals(lastMsgId)) {
            return true;
        }
        return false;
    }

    private void saveMessageId(Context context, String messageId) {
        SharedPreferenceUtils.putString(context, LAST_PUSH_MESSAGE_ID, messageId);
    }


    /**
     * call fetches the song through the app API; onSuccess queues it for offline download only if
     * the result is non-null, and onException only logs, so a failed fetch is not retried.
     */
    private class GetSongInfoTask extends SafeAsyncTask<Songs.Song> {

        private String songId;

        public GetSongInfoTask(String songId) {
            this.songId = songId;
        }

        @Override
        protected void onPreExecute() throws Exception {
        }

        @Override
        public Songs.Song call() throws Exception {
            return FMApp.getFMApp().getFmApi().getSongById(songId);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            LogUtils.e(TAG, "getSongInfoAndDownload->onException():" + e);
        }


        @Override
        protected void onSuccess(Songs.Song song) throws Exception {
            LogUtils.e(TAG, "getSongInfoAndDownload->onSuccess():" + song);
            if (song != null) {
                Toaster.show("开始离线" + song.title);
                FMApp.getFMApp().getDownloaderManagerNew().addDQSong(song);
            }
        }


        @Override
        protected void onFinally() throws RuntimeException {
        }
    }
}
