/*
 * Wraps Android's system DownloadManager. download() enqueues http and https URLs into the public
 * Downloads directory. handleDownloadComplete() looks up a finished download by id and hands its
 * file to an activity as an APK package. showDownloadActivity() opens the system list of
 * downloads. The Context given to the constructor supplies strings and the system service and
 * starts every activity, so each Intent gets FLAG_ACTIVITY_NEW_TASK, which Android needs when
 * starting an activity from a non-Activity context.
 */
package com.talderex.radio.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talderex.radio.R;

/**
 * 使用系统下载
 */
public class Downloader {
    private static final String TAG = "Downloader";

    private Context mContext;

    private DownloadManager mDownloadManager;

    public Downloader(Context context) {
        mContext = context;
        // The service is fetched once here and reused by every enqueue and query.
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

    }

    public void download(String url) {
        // Uri.parse does not validate, so the scheme may be null; TextUtils.equals accepts null
        // and simply returns false.
        final Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        final String path = uri.getPath();

        try {
            if (!TextUtils.isEmpty(path)
                    && (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https"))) {
                DownloadManager.Request request = buildRequest(uri);
                mDownloadManager.enqueue(request);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "download " + url + ", failed " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Takes the id the system assigned to a finished download; the last call offers the file to an
     * installer.
     */
    public void handleDownloadComplete(long downloadId) {
        getMimeTypeForDownloadedFile(downloadId);
        getUriForDownloadedFile(downloadId);
        startActivityForDownloadFile(downloadId);
    }

    public void showDownloadActivity() {
        try {
            // Opens the system downloads screen; a device without one only logs the
            // ActivityNotFoundException.
            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "showDownloadActivity()->" + e);
        }
    }

    private DownloadManager.Request buildRequest(Uri uri) {
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The last path segment is both the notification title and the saved file name; for
        // example ".../dl/app.apk" is saved as Downloads/app.apk.
        String filename = uri.getLastPathSegment();
        request.setTitle(filename).setDescription(mContext.getString(R.string.download_description))
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        // Notification visibility is only set on API 11 and above, the level where the platform
        // added it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request
                    .VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        return request;
    }

    @SuppressLint("InlinedApi")
    private String getMimeTypeForDownloadedFile(long downloadId) {
        // The query filters on one id, so the cursor has at most one row; moveToFirst is false for
        // an unknown id and the method returns null.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = mDownloadManager.query(query);
            if (c == null) {
                return null;
            }
            if (c.moveToFirst()) {
                return c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public Uri getUriForDownloadedFile(long downloadId) {
        // API 11 and above use the platform lookup; older versions read COLUMN_LOCAL_URI from the
        // download's row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return mDownloadManager.getUriForDownloadedFile(downloadId);
        } else {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor c = null;
            try {
                c = mDownloadManager.query(query);
                if (c == null) {
                    return null;
                }
                if (c.moveToFirst()) {
                    return Uri.parse(c.getString(c.getColumnIndexOrThrow(
                            DownloadManager.COLUMN_LOCAL_URI)));
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return null;
        }

    }

    private void startActivityForDownloadFile(long downloadId) {
        Uri uri = getUriForDownloadedFile(downloadId);
        // A null URI means no file could be resolved for the id, and nothing is launched.
        if (uri == null) {
            return;
        }
        if (uri != null) {
            startInstallActivity(uri);
        }
    }

    private void startInstallActivity(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The MIME type is fixed to the Android package type whatever the file actually is, so
            // the system offers an installer.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no activity can handle the install intent, the user sees a short toast instead
            // of an exception.
            Toast.makeText(mContext, R.string.open_download_failed, Toast.LENGTH_SHORT).show();
        }
    }

}
