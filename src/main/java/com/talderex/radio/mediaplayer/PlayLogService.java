/*
 * Background worker that sends play logs to the FM API or stores them in RadioDB, chosen by the
 * int action in extra_key and the list in extra_key_1. SEND_LOG sends when connected and otherwise
 * stores; SAVE_LOG only stores; LOAD_LOG sends the given list, then drains stored logs in pages of
 * PlayLogManager.PER_COUNT. Work is queued under JOB_ID through enqueueWork, which PlayLogManager
 * calls.
 */
package com.talderex.radio.mediaplayer;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.PlayLog;
import com.talderex.radio.database.RadioDB;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.utils.DBUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayLogService extends JobIntentService{

    public static final int SEND_LOG = 0;
    public static final int SAVE_LOG =1;
    public static final int LOAD_LOG = 2;

    /**
     * JobIntentService needs the same id for every enqueue to this service class.
     */
    public static final int JOB_ID = 10001;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, PlayLogService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // An intent without an action gives -1, which matches no branch, so the work does nothing.
        int action = intent.getIntExtra("com.talderex.radio.extra_key", -1);

        if (action == SEND_LOG) {
            ArrayList<PlayLog> list = intent.getParcelableArrayListExtra("com.talderex.radio.extra_key_1");
            if (list != null) {
                if (NetworkManager.isConnected(FMApp.getFMApp())) {
                    sendNewPlayLog(list);
                } else {
                    savePlayLog(list);
                }
            }
        } else if (action == LOAD_LOG) {
            ArrayList<PlayLog> list = intent.getParcelableArrayListExtra("com.talderex.radio.extra_key_1");
            loadAndSendPlayLog(list);
        } else if (action == SAVE_LOG) {
            ArrayList<PlayLog> list = intent.getParcelableArrayListExtra("com.talderex.radio.extra_key_1");
            if (list !=null) {
                savePlayLog(list);
            }
        }

    }

    /**
     * A failed send (ApiError, IOException or a false result) stores the batch so a later load can
     * resend it.
     */
    private void sendNewPlayLog(List<PlayLog> listPlayLogs) {
        try {
            // Only an explicit FALSE result stores the batch; a true or null result leaves it
            // unsaved.
            if (Boolean.FALSE.equals(FMApp.getFMApp().getFmApi().
                    sendPlayLog(listPlayLogs, "YOUR_API_KEY"))) {
                savePlayLog(listPlayLogs);
            }
        } catch (ApiError | IOException apiError) {
            savePlayLog(listPlayLogs);
        }
    }

    private void savePlayLog(List<PlayLog> list) {
        DBUtils.getRadioDB(FMApp.getFMApp()).savePlayLogs(list);
    }

    private void loadAndSendPlayLog(List<PlayLog> list){
        if(list != null && list.size() > 0){
            sendNewPlayLog(list);
            list.clear();
        }
        RadioDB radioDB = DBUtils.getRadioDB(FMApp.getFMApp());
        // At most 11 pages are sent per call, since times runs from 0 through 10; e.g. with 300
        // stored logs and pages of 20, 220 are sent and 80 stay for a later load.
        int count = radioDB.getPlayLogsCount();
        int times = 0;
        while (count > 0 && times <= 10) {
            List<PlayLog> listPlayLogs = radioDB.getPlayLogs(PlayLogManager.PER_COUNT);
            if (listPlayLogs ==null || listPlayLogs.size() == 0) { // 没有取到数据就不继续
                break;
            }

            // Rechecked for each page so a lost connection stops the drain with the remaining logs
            // still stored.
            if(!NetworkManager.isConnected(FMApp.getFMApp())){
                break;
            }

            try {
                if (Boolean.FALSE.equals(FMApp.getFMApp().getFmApi()
                        .sendPlayLog(listPlayLogs, "YOUR_API_KEY"))) {
                    break;
                }
            } catch (ApiError | IOException e) {
                break;
            }

            // Rows are deleted only after a successful send, by the number just sent, so a failed
            // page stays in the database for the next load.
            radioDB.deletePlayLogs(listPlayLogs.size());

            count = radioDB.getPlayLogsCount();
            times++;
        }
    }

    /**
     * Same debug format as PlayLogManager.dumpLog.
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
}
