package com.talderex.radio.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Takes a photo with the camera app for the song list cover: startCamera() names a new JPEG file
 * under the given folder of the external storage and asks the camera app to write it (request
 * code 8193); the caller hands the result back through onActivityResult(), and the callback hears
 * onFinish (the photo is at getSourceFilePath()) or onError. The path survives re-creation: the
 * caller's onSaveInstanceState hands its Bundle to onSaveInstanceState(), and the Bundle given to
 * the constructor brings it back.
 */
public class BoxingCameraHelper {

    public static final int REQ_CODE_CAMERA = 8193;

    private static final String TAG = "BoxingCameraHelper";
    private static final String STATE_SOURCE_FILE_PATH = "camera_source_file_path";

    public interface Callback {
        void onFinish(BoxingCameraHelper helper);

        void onError(BoxingCameraHelper helper);
    }

    private String sourceFilePath;
    private Callback callback;

    public BoxingCameraHelper(Bundle savedInstance) {
        if (savedInstance != null) {
            sourceFilePath = savedInstance.getString(STATE_SOURCE_FILE_PATH);
        }
    }

    public void setPickCallback(Callback callback) {
        this.callback = callback;
    }

    public String getSourceFilePath() {
        return sourceFilePath;
    }

    /**
     * Keeps the photo's path in the caller's saved state, for the re-created screen's helper.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_SOURCE_FILE_PATH, sourceFilePath);
    }

    /**
     * Starts the camera app from the fragment, so its result comes back to the fragment.
     */
    public void startCamera(Activity activity, Fragment fragment, String subFolderPath) {
        File dir = new File(Environment.getExternalStorageDirectory(), subFolderPath);
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.e(TAG, "can't create " + dir);
            notifyError();
            return;
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        sourceFilePath = file.getAbsolutePath();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".file.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQ_CODE_CAMERA);
            } else {
                activity.startActivityForResult(intent, REQ_CODE_CAMERA);
            }
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "no camera app", e);
            notifyError();
        }
    }

    /**
     * Handles the camera's answer; false for any other request code.
     */
    public boolean onActivityResult(int requestCode, int resultCode) {
        if (requestCode != REQ_CODE_CAMERA) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (callback != null) {
                callback.onFinish(this);
            }
        } else {
            notifyError();
        }
        return true;
    }

    private void notifyError() {
        if (callback != null) {
            callback.onError(this);
        }
    }
}
