/*
 * Runs log work queued by ActionLogManager on a JobIntentService worker thread, choosing the
 * action from the int stored under extra_key. A send job uploads the given list when the network
 * is connected and stores it in RadioDB otherwise; a save job only stores it; a load job uploads
 * the given list and then drains stored logs in batches. Failed uploads fall back to the database,
 * so entries wait in RadioDB until an upload succeeds.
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

public class ActionLogService extends JobIntentService{

    /**
     * All work for this service shares one JobIntentService job id.
     */
    public static final int JOB_ID = 10000;
    public static final int SEND_LOG = 0;
    public static final int SAVE_LOG = 1;
    public static final int LOAD_LOG = 2;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context,ActionLogService.class,JOB_ID,intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        int key = intent.getIntExtra("com.talderex.radio.extra_key", -1);
        ArrayList<PlayLog> logs;
        if (key == SEND_LOG) {
            logs = intent.getParcelableArrayListExtra("com.talderex.radio.extra_key_1");
            if (logs != null) {
                if (NetworkManager.isConnected(FMApp.getFMApp())) {
                    sendNewPlayLog(logs);
                } else {
                    savePlayLog(logs);
                }
            }
        } else if (key == LOAD_LOG) {
            logs = intent.getParcelableArrayListExtra("com.talderex.radio.extra_key_1");
            loadAndSendPlayLog(logs);
        } else if (key == SAVE_LOG) {
            logs = intent.getParcelableArrayListExtra("com.talderex.radio.extra_key_1");
            if (logs != null) {
                savePlayLog(logs);
            }
        }
    }

    private void sendNewPlayLog(List<PlayLog> logs) {

        try {
            // Only an explicit false counts as a rejection; a null result is treated like success
            // and nothing is saved.
            if (Boolean.FALSE.equals(FMApp.getFMApp().getFmApi().sendActionLog(logs, "YOUR_API_KEY"))) {
                savePlayLog(logs);
            }
        } catch (IOException | ApiError e) {
            savePlayLog(logs);
        }
    }

    private void savePlayLog(List<PlayLog> logs) {
        RadioDB db = DBUtils.getRadioDB(FMApp.getFMApp());
        db.saveActionLogs(logs);
    }

    private void loadAndSendPlayLog(List<PlayLog> logs) {
        // The list passed in is sent first and saved on failure, so it joins the stored logs that
        // the loop below works through.
        if (logs != null && logs.size() > 0) {
            sendNewPlayLog(logs);
            logs.clear();
        }

        int count;
        List<PlayLog> tempLogs;
        int MAX_LOOP_TIMES = 10;
        RadioDB db = DBUtils.getRadioDB(FMApp.getFMApp());
        count = db.getActionLogsCount();
        int k = 0;
        // At most 11 batches of PER_COUNT run per call, since k goes from 0 to 10. A false result
        // or an error ends the call with the batch still stored, while a success deletes as many
        // stored rows as were sent.
        while (count > 0 && k <= MAX_LOOP_TIMES) {
            tempLogs = db.getActionLogs(ActionLogManager.PER_COUNT);
            if (tempLogs == null || tempLogs.size() == 0) {
                break;
            }
            if (!NetworkManager.isConnected(FMApp.getFMApp())) {
                break;
            }

            try {
                if (Boolean.FALSE.equals(FMApp.getFMApp().getFmApi().sendActionLog(tempLogs, "YOUR_API_KEY"))) {
                    return;
                }
            } catch (ApiError | IOException e) {
                return;
            }

            db.deleteActionLogs(tempLogs.size());
            count = db.getActionLogsCount();
            k++;
        }
    }

    private String dumpLog(PlayLog log) {
        return "ActionLog:{ sid:" + log.sid + ", type:" + log.type
                + ", time:" + log.time + ", playMode:" + log.playMode
                + ", playSource:" + log.playSource + ", pid:" + log.pid + "}";
    }
}
