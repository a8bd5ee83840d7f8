/*
 * Builds play-event and error reports and sends them to the FM API. Action methods map to
 * one-letter log types, then sendPlayLog turns the player state into a play mode and either posts
 * the log at once through SendPlayLogTask when connected or buffers it in playLogs, handing a
 * batch of PER_COUNT to PlayLogService. savePlayLog and loadAndSendPlayLog also route the buffer
 * through that service for storage or resend. Error and online channel reports skip the buffer and
 * are sent only when NetworkManager allows online play.
 */
package com.talderex.radio.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.PlayLog;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaySourceManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.utils.ApiUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;

public class PlayLogManager {

    public static final String TAG = "PlayLogManager";

    /**
     * playLogs buffers logs made while offline. tempPlayLogs collects logs for the online send;
     * each send task removes the logs it sent when it finishes.
     */
    private final ArrayList<PlayLog> playLogs;
    private final ArrayList<PlayLog> tempPlayLogs;
    private final Context context;
    private final NetworkManager networkManager;
    private PlaybackListManager playbackListManager;

    /**
     * Batch size for offline logs; PlayLogService also reads this many stored logs per resend.
     */
    public static final int PER_COUNT = 20;

    /**
     * Error kind codes passed to the API as the report kind.
     */
    private static final String AUDIO_ERROR_TIME_OUT = "ra000";
    private static final String AUDIO_ERROR_NETWORK = "ra009";
    private static final String AUDIO_ERROR_IO = "ra0030";
    private static final String AUDIO_ERROR_URL_ERROR = "ra0031";
    private static final String PARTNER_PAGE_LOAD_ERROR = "ra0040";
    private static final String PARTNER_PAGE_WITHOUT_SRC = "ra0041";

    public PlayLogManager(Context context) {
        this.context = context;
        playLogs = new ArrayList<>();
        tempPlayLogs = new ArrayList<>();
        networkManager = FMApp.getFMApp().getNetworkManager();
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();
    }

    public void sendLikePlayLog(String sid, int mediaState, int safeDuration) {
        sendPlayLog("r", sid, mediaState, safeDuration);
    }

    public void sendBanPlayLog(String sid, int mediaState, int safeDuration) {
        sendPlayLog("b", sid, mediaState, safeDuration);
    }

    public void sendUnLikePlayLog(String sid, int mediaState, int safeDuration) {
        sendPlayLog("u", sid, mediaState, safeDuration);
    }

    public void sendNextPlayLog(String sid, int mediaState, int safeDuration) {
        // State 0 logs this next action as type s, the same type as a track selection; any other
        // state uses j.
        if (mediaState == 0) {
            sendPlayLog("s", sid, mediaState, safeDuration);
        } else {
            sendPlayLog("j", sid, mediaState, safeDuration);
        }
    }

    public void sendPrevPlayLog(String sid, int mediaState, int safeDuration) {
        sendPlayLog("k", sid, mediaState, safeDuration);
    }

    public void sendCompletePlayLog(String sid, int mediaState, int safeDuration) {
        sendPlayLog("e", sid, mediaState, safeDuration);
    }

    public void sendSelectTrackPlayLog(String sid, int mediaState, int safeDuration) {
        sendPlayLog("s", sid, mediaState, safeDuration);
    }

    /**
     * Passes 0 as safeDuration, so the log carries pid 0.
     */
    public void sendUnBanPlayLog(String sid, int mediaState) {
        sendPlayLog("z", sid, mediaState, 0);
    }

    /**
     * Requests a playlist built from the param's fields through SendOnLineChannelLogTask; the
     * returned songs are not used.
     */
    public void sendOnLineChannelCompleteLog(Context context, PlaylistParam playlistParam) {
        if(!networkManager.canPlayOnline(context)) {
            return;
        }
        new SendOnLineChannelLogTask(playlistParam).execute();
    }

    public void sendTimeOutErrorLog(Context context, String videoId, String reason){
        sendAudioErrorLog(context, videoId, AUDIO_ERROR_TIME_OUT, reason);
    }

    public void sendNetworkErrorLog(Context context, String videoId, String reason){
        sendAudioErrorLog(context, videoId, AUDIO_ERROR_NETWORK, reason);
    }

    public void sendIOErroLog(Context context, String videoId, String reason){
        sendAudioErrorLog(context, videoId, AUDIO_ERROR_IO, reason);
    }

    public void sendURLErroLog(Context context, String videoId, String reason){
        sendAudioErrorLog(context, videoId, AUDIO_ERROR_URL_ERROR, reason);
    }

    /** A partner's song page failed to load in the web view. */
    public void sendPartnerPageLoadErrorLog(Context context, String sid, String reason){
        sendAudioErrorLog(context, sid, PARTNER_PAGE_LOAD_ERROR, reason);
    }

    /** A partner's song page loaded but gave no audio src in time. */
    public void sendPartnerPageWithoutSrcLog(Context context, String sid, String url){
        sendAudioErrorLog(context, sid, PARTNER_PAGE_WITHOUT_SRC, url);
    }

    /**
     * Shared path for the audio and partner page error reports: does nothing when NetworkManager
     * says online play isn't possible, otherwise logs a warning and posts the report on a
     * SafeAsyncTask.
     */
    private void sendAudioErrorLog(Context context, String sid, String kind, String reason) {

        if(!networkManager.canPlayOnline(context)) {
            return;
        }

        LogUtils.w(TAG, "send audioErrorLog, sid:"+sid+", kind:"+kind+", reason:"+reason);
        new SendAudioErrorTask(sid, kind, reason).execute();
    }


    /**
     * Maps playState to play mode: states 0, 1, 7, 10, 12, 14, 16, 17, 20 and 21 give o; 2, 3, 4,
     * 8, 9, 11, 13, 15 and 18 give x; any other state sends nothing. States 8, 10, 11 and 16 send
     * 0 in place of safeDuration, and state 15 sends the playback list id.
     */
    private void sendPlayLog(String type, String sid, int playState, int safeDuration) {
        // Logs with a null or empty song id are dropped without sending.
        if (TextUtils.isEmpty(sid)){
            return;
        }
        String time = MiscUtils.getTimeString();
        String playSource = PlaySourceManager.Companion.getInstance().getPlaySourceBySongId(sid);

        // Play mode depends on the player state the log was sent in
        if (playState == 0) {
            sendPlayLog(sid, safeDuration, type, time, "o", playSource);
        } else if (playState == 2) {
            sendPlayLog(sid, safeDuration, type, time, "x", playSource);
        } else if (playState == 1
                || playState == 7){
            sendPlayLog(sid, safeDuration, type, time, "o", playSource);
        }else if (playState == 4){
            sendPlayLog(sid, safeDuration, type, time, "x", playSource);
        } else if (playState == 20) {
            sendPlayLog(sid, safeDuration, type, time, "o", playSource);
        } else if (playState == 3) {
            sendPlayLog(sid, safeDuration, type, time, "x", playSource);
        }else if (playState == 8) {
            sendPlayLog(sid, 0, type, time, "x", playSource);
        } else if (playState == 10) {
            sendPlayLog(sid,0, type, time, "o", playSource);
        } else if (playState == 11) {
            sendPlayLog(sid, 0, type, time, "x", playSource);
        } else if (playState == 14) {
            sendPlayLog(sid, safeDuration, type, time, "o", playSource);
        } else if (playState == 15) {
            // The playback list id goes in the duration slot, so it becomes the log's pid when it
            // is 0 or more or exactly -3.
            sendPlayLog(sid, playbackListManager.getPlaybackListId(), type, time, "x", playSource);
        } else if (playState == 12) {
            sendPlayLog(sid, safeDuration, type, time, "o", playSource);
        } else if (playState == 13) {
            sendPlayLog(sid, safeDuration, type, time, "x", playSource);
        } else if (playState == 9) {
            sendPlayLog(sid, safeDuration, type, time, "x", playSource);
        } else if (playState == 16) {
            sendPlayLog(sid, 0, type, time, "o", playSource);
        } else if (playState == 17) {
            sendPlayLog(sid, safeDuration, type, time, "o", playSource);
        } else if (playState == 18) {
            sendPlayLog(sid, safeDuration, type, time, "x", playSource);
        } else if (playState == 21) {
            sendPlayLog(sid, safeDuration, type, time, "o", playSource);
        }
    }

    private void sendPlayLog(String sid, int safeDuration, String type , String time
            , String playMode, String playSource){

        PlayLog playLog = new PlayLog();
        playLog.sid = sid;
        // Other negative values leave pid at PlayLog's own default; -3 is kept as given.
        if (safeDuration >= 0 || safeDuration == -3) {
            playLog.pid = safeDuration;
        }
        playLog.type = type;
        playLog.time = time;
        playLog.playMode = playMode;
        playLog.playSource = playSource;

        // Connected: send now, one log per task. Offline: buffer, and at 20 buffered logs hand the
        // batch to PlayLogService and start a new buffer.
        if (NetworkManager.isConnected(context)) {
            new SendPlayLogTask(playLog).execute();
        } else {
            playLogs.add(playLog);
            if (playLogs.size() >= PER_COUNT) {
                doSendPlayLog();
                playLogs.clear();
            }
        }
    }

    /**
     * Asks PlayLogService to send the buffered logs; the service stores them instead if the device
     * is still offline when the work runs.
     */
    private void doSendPlayLog() {
        Intent intent = new Intent(context, PlayLogService.class);
        intent.putExtra("com.talderex.radio.extra_key", PlayLogService.SEND_LOG);
        intent.putParcelableArrayListExtra("com.talderex.radio.extra_key_1", playLogs);
        PlayLogService.enqueueWork(context, intent);
    }

    /**
     * Hands the current buffer to PlayLogService for storage in the database; the buffer itself is
     * not cleared here.
     */
    public void savePlayLog() {
        Intent intent = new Intent(context, PlayLogService.class);
        intent.putExtra("com.talderex.radio.extra_key", PlayLogService.SAVE_LOG);
        intent.putParcelableArrayListExtra("com.talderex.radio.extra_key_1", playLogs);
        PlayLogService.enqueueWork(context, intent);
    }

    /**
     * Has PlayLogService send the buffered logs and then drain logs stored in the database; the
     * buffer is cleared right after the work is enqueued.
     */
    public void loadAndSendPlayLog(){
        Intent intent = new Intent(context, PlayLogService.class);
        intent.putExtra("com.talderex.radio.extra_key", PlayLogService.LOAD_LOG);
        intent.putParcelableArrayListExtra("com.talderex.radio.extra_key_1", playLogs);
        PlayLogService.enqueueWork(context, intent);

        playLogs.clear();
    }

    /**
     * Formats a log as PlayLog:{ sid:…, type:…, time:…, playMode:…, playSource:…, pid:…} for
     * debugging.
     */
    private String dumpLog(PlayLog log) {
        StringBuilder sb = new StringBuilder();
        sb.append("PlayLog:");
        sb.append("{ ");
        sb.append("sid:");
        sb.append(log.sid);
        sb.append(", ");
        sb.append("type:");
        sb.append(log.type);
        sb.append(", ");
        sb.append("time:");
        sb.append(log.time);
        sb.append(", ");
        sb.append("playMode:");
        sb.append(log.playMode);
        sb.append(", ");
        sb.append("playSource:");
        sb.append(log.playSource);
        sb.append(", ");
        sb.append("pid:");
        sb.append(log.pid);
        sb.append("}");

        return sb.toString();
    }

    /**
     * Sends one new log, together with any other logs still pending in tempPlayLogs at the moment
     * it runs.
     */
    private class SendPlayLogTask extends SafeAsyncTask<Boolean> {

        final PlayLog log;
        private ArrayList<PlayLog> sentLogs;

        public SendPlayLogTask(PlayLog log) {

            this.log = log;
            // Registering in the constructor, on the caller's thread, puts the log in the shared
            // list before any later task takes its snapshot.
            synchronized (tempPlayLogs) {
                tempPlayLogs.add(log);
            }
        }

        @Override
        public Boolean call() throws Exception {
            synchronized (tempPlayLogs) {
                // Snapshot under the lock: other tasks may add or remove logs while this request
                // is in flight, and sentLogs records exactly what this send covered.
                sentLogs = new ArrayList<>(tempPlayLogs);
            }
            return FMApp.getFMApp().getFmApi().
                    sendPlayLog(sentLogs,
                            "YOUR_API_KEY");
        }

        @Override
        protected void onSuccess(Boolean result) throws Exception {
            super.onSuccess(result);
            // Only a confirmed like (r) or unlike (u) broadcasts a like-state change, carrying the
            // song id and true for like, false for unlike.
            if (result && (log.type.equals("r") || log.type.equals("u"))) {
                Intent intent = new Intent("com.talderex.radio.like.state.change");
                intent.putExtra("com.talderex.radio.extra_key" ,log.sid);
                intent.putExtra("com.talderex.radio.extra_key_1" ,log.type.equals("r") ? true : false);
                context.sendBroadcast(intent);
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
            // Runs whether or not the send succeeded, so the logs this task sent are not kept for
            // another try.
            synchronized (tempPlayLogs) {
                // If call never reached its snapshot, sentLogs is null and only this task's own
                // log is removed.
                tempPlayLogs.removeAll(sentLogs != null ? sentLogs : Collections.singletonList(log));
            }
        }
    }

    /**
     * Copies the PlaylistParam fields at construction so the request uses the values from when the
     * task was created; a null sid becomes an empty string.
     */
    private class SendOnLineChannelLogTask extends SafeAsyncTask<Songs> {

        String type;
        int channel;
        String sid;
        float pt;
        int pb;
        int kbps;
        String format;
        String start;
        String partnerSource;

        public SendOnLineChannelLogTask(PlaylistParam playlistParam) {

            type = playlistParam.type;
            channel = playlistParam.cid;
            sid = playlistParam.sid == null ? "" : playlistParam.sid;
            pt = playlistParam.pt;
            pb = playlistParam.pb;
            kbps = playlistParam.kbps;
            format = playlistParam.formats;
            start = playlistParam.start;
            partnerSource = playlistParam.partnerSource;
        }

        @Override
        public Songs call() throws Exception {
            return FMApp.getFMApp().getFmApi().
                    getPlaylist(type, sid, channel, pt, pb, kbps, format, start, partnerSource);
        }

        @Override
        protected void onSuccess(Songs result) throws Exception {
            super.onSuccess(result);
        }
    }

    /**
     * Reports one audio error with its kind code, reason and environment info built from the app
     * version and market.
     */
    private class SendAudioErrorTask extends SafeAsyncTask<Boolean> {
        String kind;
        String reason;
        String sid;
        public SendAudioErrorTask(String sid, String kind, String reason) {
            this.sid = sid;
            this.kind = kind;
            this.reason = reason;
        }

        @Override
        public Boolean call() throws Exception {
            return FMApp.getFMApp().getFmApi().
                    sendAudioErrorReport(sid, kind, reason, ApiUtils.buildEnvInfo(FMApp.getFMApp(), ApiUtils.getVersion(context), ApiUtils.getMarket(context)));
        }

        @Override
        protected void onSuccess(Boolean result) throws Exception {
            super.onSuccess(result);
        }
    }
}
