/*
 * Waits for a DownloadManager completion broadcast carrying one download id, then opens the system
 * package installer on the downloaded file. Any failure while resolving the file or starting the
 * installer is printed and swallowed.
 */
package com.talderex.radio.util;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import priberix.log.NLog;

public class DownloadReceiver extends BroadcastReceiver {
    private static final String TAG = DownloadReceiver.class.getName();
    /**
     * Only a completion broadcast whose download id in the intent matches this id is handled.
     */
    private long id;

    public DownloadReceiver(long id) {
        this.id = id;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
    public void onReceive(Context context, Intent intent) {
        NLog.d(TAG, intent.getAction());
        // ACTION_INSTALL_PACKAGE exists from API 14 on, matching the TargetApi annotation, so
        // older devices do nothing here.
        if (Build.VERSION.SDK_INT >= 14) {
            // A missing id extra reads as -1, so it is rejected unless id itself is -1.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == id) {
                DownloadManager mDownloadManager = (DownloadManager) context
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                try {
                    Uri path = mDownloadManager.getUriForDownloadedFile(id);
                    // A null URI means the downloaded file is not available, and no installer is
                    // started.
                    if (path != null) {
                        NLog.d(TAG, "download path:" + path.toString());
                        Intent completeIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        completeIntent.setData(path);
                        context.startActivity(completeIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
