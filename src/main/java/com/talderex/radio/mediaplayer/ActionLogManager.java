/*
 * Records like and unlike actions as PlayLog entries and gets them to the server. Each entry takes
 * its pid from the playback list type, its time from MiscUtils and its play source from
 * PlaySourceManager. While the network is connected, each entry is uploaded alone in a
 * SendActionLogTask; otherwise it is buffered in playLogs, and each time PER_COUNT entries build
 * up they go to ActionLogService as a send job. saveActionLog and loadAndSendActionLog pass the
 * same buffer to the service, either to store it or to send it along with stored logs. One shared
 * instance is created lazily by getInstance.
 */
package com.talderex.radio.mediaplayer;

import android.content.Intent;
import android.text.TextUtils;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.PlayLog;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaySourceManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.MiscUtils;

import java.util.ArrayList;

public class ActionLogManager {

    /**
     * Batch size both for offline buffering here and for each database read in ActionLogService.
     */
    public static final int PER_COUNT = 20;
    public static final String TAG = "ActionLogManager";
    private static ActionLogManager instance;
    /**
     * Holds entries made while offline until they are handed to the service.
     */
    private final ArrayList<PlayLog> playLogs = new ArrayList<>();
    private final NetworkManager networkManager;
    private PlaybackListManager playbackListManager;

    public static ActionLogManager getInstance() {
        // The constructor reads the network and playback list managers from FMApp, so the first
        // call needs both in place.
        if (instance == null) {
            instance = new ActionLogManager();
        }
        return instance;
    }

    private ActionLogManager() {
        networkManager = FMApp.getFMApp().getNetworkManager();
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();
    }

    public void sendLikeActionLog(String sid, String pid, int type) {
        // "r" marks a like and "u" an unlike; SendActionLogTask turns these back into a liked flag
        // after upload.
        sendPlayLog("r", sid, pid, type);
    }

    public void sendUnLikeActionLog(String sid, String pid, int type) {
        sendPlayLog("u", sid, pid, type);
    }

    private void sendPlayLog(String actionType, String sid, String pid, int type) {
        // Entries without a song id are dropped.
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        String curTime = MiscUtils.getTimeString();
        String playSource = PlaySourceManager.Companion.getInstance().getPlaySourceBySongId(sid);
        // Only pid varies by type: channel, single song, share, red heart and unlisted types send
        // 0, the two daily types send the list manager's update time or list id, and the remaining
        // types pass pid through.
        if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL) {
            sendPlayLog(sid, "0", actionType, curTime, playSource);
        } else if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_LOCAL) {
            sendPlayLog(sid, pid, actionType, curTime, playSource);
        } else if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME || type == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME) {
            sendPlayLog(sid, pid, actionType, curTime, playSource);
        } else if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME) {
            sendPlayLog(sid, pid, actionType, curTime, playSource);
        } else if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_SINGLE_SONG) {
            sendPlayLog(sid, "0", actionType, curTime, playSource);
        } else if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_SINGLE_SONG) {
            sendPlayLog(sid, pid, actionType, curTime, playSource);
        } else if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY) {
            sendPlayLog(sid, String.valueOf(playbackListManager.getUpdatedTime()), actionType, curTime, playSource);
        } else if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE) {
            sendPlayLog(sid, String.valueOf(playbackListManager.getPlaybackListId()), actionType, curTime, playSource);
        } else if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE) {
            sendPlayLog(sid, "0", actionType, curTime, playSource);
        } else if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE) {
            sendPlayLog(sid, "0", actionType, curTime, playSource);
        } else if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART) {
            sendPlayLog(sid, "0", actionType, curTime, playSource);
        } else if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_ONLINE) {
            sendPlayLog(sid, pid, actionType, curTime, playSource);
        } else if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_MY_PLAY_HISTORY) {
            sendPlayLog(sid, pid, actionType, curTime, playSource);
        } else {
            sendPlayLog(sid, "0", actionType, curTime, playSource);
        }
    }

    private void sendPlayLog(String sid, String pid, String type, String time, String playSource) {
        PlayLog playLog = new PlayLog();
        playLog.sid = sid;
        // pid must be a decimal int; parseInt throws NumberFormatException for null, empty or
        // non-numeric text, or for a value outside int range.
        playLog.pid = Integer.parseInt(pid);
        playLog.type = type;
        playLog.time = time;
        playLog.playSource = playSource;

        // When online, each entry goes up alone in a background task; when offline, it waits in
        // the buffer.
        if (NetworkManager.isConnected()) {
            (new SendActionLogTask(playLog)).execute();
        } else {
            playLogs.add(playLog);
            // At PER_COUNT (20) entries, the buffer goes to the service as a send job, which
            // checks connectivity again itself, and the buffer is then emptied.
            if (playLogs.size() >= PER_COUNT) {
                doSendActionLog();
                playLogs.clear();
            }
        }
    }

    private void doSendActionLog() {
        Intent intent = new Intent(FMApp.getFMApp(),ActionLogService.class);
        intent.putExtra("com.talderex.radio.extra_key", ActionLogService.SEND_LOG);
        // The service reads the job kind from extra_key and the list from extra_key_1.
        intent.putParcelableArrayListExtra("com.talderex.radio.extra_key_1",playLogs);
        ActionLogService.enqueueWork(FMApp.getFMApp().getApplicationContext(),intent);
    }

    public void saveActionLog() {
        // Asks the service to store the buffered entries in the database; the buffer is not
        // cleared here.
        Intent intent = new Intent(FMApp.getFMApp(),ActionLogService.class);
        intent.putExtra("com.talderex.radio.extra_key", ActionLogService.SAVE_LOG);
        intent.putParcelableArrayListExtra("com.talderex.radio.extra_key_1",playLogs);
        ActionLogService.enqueueWork(FMApp.getFMApp().getApplicationContext(),intent);
    }

    public void loadAndSendActionLog() {

        Intent intent = new Intent(FMApp.getFMApp(), ActionLogService.class);
        intent.putExtra("com.talderex.radio.extra_key", ActionLogService.LOAD_LOG);
        intent.putParcelableArrayListExtra("com.talderex.radio.extra_key_1",playLogs);
        LogUtils.e(TAG,"before send:" + playLogs.size());
        ActionLogService.enqueueWork(FMApp.getFMApp().getApplicationContext(),intent);
        // The buffer is emptied after enqueueing, so its entries are handed off only once.
        playLogs.clear();
    }

    /**
     * Formats one entry as a single line of text for logging.
     */
    private String dumpLog(PlayLog log) {
        return "ActionLog:{ sid:" + log.sid + ", type:" + log.type
                + ", time:" + log.time + ", playMode:" + log.playMode
                + ", playSource:" + log.playSource + ", pid:" + log.pid + "}";
    }

    /**
     * The upload sends a list holding only the task's own log.
     */
    private class SendActionLogTask extends SafeAsyncTask<Boolean> {
        final PlayLog log;

        public SendActionLogTask(PlayLog log) {
            this.log = log;
        }

        @Override
        public Boolean call() throws Exception {
            ArrayList<PlayLog> logs = new ArrayList<>();
            logs.add(log);
            return FMApp.getFMApp().getFmApi().sendActionLog(logs, "YOUR_API_KEY");
        }

        @Override
        protected void onSuccess(Boolean aBoolean) throws Exception {
            super.onSuccess(aBoolean);
            // Broadcasts only when the upload returned true for a like or an unlike, carrying the
            // sid and true for a like or false for an unlike.
            if (aBoolean && (log.type.equals("r") || log.type.equals("u"))) {
                Intent brodIntent = new Intent("com.talderex.radio.like.state.change");
                brodIntent.putExtra("com.talderex.radio.extra_key", log.sid);
                brodIntent.putExtra("com.talderex.radio.extra_key_1", log.type.equals("r"));
                FMApp.getFMApp().sendBroadcast(brodIntent);
            }
        }
    }
}
