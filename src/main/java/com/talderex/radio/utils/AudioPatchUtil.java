/*
 * Supplies a JavaScript patch string and its version, preferring a copy downloaded into the
 * app-private audio_hack directory over the bundled asset. The constructor loads the local script
 * (or the asset script) and the stored version. When online, it then asks the API for patch
 * metadata. If the server version differs and a download URL is present, a second task streams the
 * file to a temp name and checks its MD5. Only on a match does it rename the temp file over the
 * live file, store the md5 and version, and reload the fields, so getJsString returns the older
 * script until then.
 */
package com.talderex.radio.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.AudioPatch;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class AudioPatchUtil {
    private String TAG = getClass().getName();
    private static final String KEY_AUDIO_PATCH_VERSION = "key_audio_patch_version";
    private static final String KEY_AUDIO_PATCH_MD5 = "key_audio_patch_md5";
    /**
     * Used as the version whenever none is stored, so a server patch whose version is "2" counts
     * as current even before any download.
     */
    private static final String VALUE_DEFAULT_AUDIO_PATCH_VERSION = "2";

    private String jsString;
    private String jsVersion;
    private Context context;
    /**
     * The live and temp files share one directory; downloads write only to the temp file, so a
     * failed or mismatched download leaves the live script untouched.
     */
    private String js_fold_name = "audio_hack";
    private String js_file_name = "AudioHack.js";
    private String js_file_name_temp = "AudioHackTemp.js";


    public AudioPatchUtil(Context context) {
        this.context = context;
        iniDataFromLocal();
        if (NetworkManager.isConnected(context)) {
            // The network is checked only here, so a device that is offline at construction gets
            // no update from this instance.
            new GetAudioPatchTask().execute();
        }

    }

    private void iniDataFromLocal() {

        // A non-empty downloaded file wins; a missing or empty file falls back to the bundled
        // asset.
        jsString = getJsStringFromLocal();
        Log.d(TAG, "iniDataFromLocal()->jsStringFromLocal:" + jsString);

        if (TextUtils.isEmpty(jsString)) {
            jsString = getJsStringFromAsset();
            Log.d(TAG, "iniDataFromLocal()->jsStringFromAsset:" + jsString);
        }

        // The version is read from preferences whichever source supplied the script.
        jsVersion = SharedPreferenceUtils.getString(context, KEY_AUDIO_PATCH_VERSION, VALUE_DEFAULT_AUDIO_PATCH_VERSION);
        Log.d(TAG, "iniDataFromLocal()->jsVersion:" + jsVersion);

    }


    public String getJsString() {
        return jsString;
    }

    public String getJsVersion() {
        return jsVersion;
    }


    private boolean needDownloadNewPatch(AudioPatch result) {
        boolean need;
        // Exact string comparison: a stored "2" against a server "3" returns true, and a null
        // result or patch also returns true.
        if (result != null && result.patch != null && jsVersion.equals(result.patch.version)) {
            Log.d(TAG, "needDownloadNewPatch()->same version, no need download patch");
            need = false;
        } else {
            Log.d(TAG, "needDownloadNewPatch()->need download patch");
            need = true;
        }
        return need;
    }

    private void saveAudioPatch(AudioPatch result) {
        if (result != null && result.patch != null) {
            String md5 = result.patch.md5;
            String version = result.patch.version;
              // Both values must be non-empty; otherwise preferences keep the old version, so the
              // next check downloads again.
              if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(version)) {
                Log.d(TAG, "saveAudioPatch()-> md5:" + md5 + " version:" + version);
                SharedPreferenceUtils.putString(context, KEY_AUDIO_PATCH_MD5, md5);
                SharedPreferenceUtils.putString(context, KEY_AUDIO_PATCH_VERSION, version);
            }
        }
    }

    private  void  saveAudioPathJs() {

        // The temp file exists only after a download; it replaces the live file by
        // delete-then-rename in the same directory.
        File file = new File(context.getDir(js_fold_name, Context.MODE_PRIVATE) + "/" + js_file_name_temp);
        if (file.exists()) {

            File fileOld = new File(context.getDir(js_fold_name, Context.MODE_PRIVATE) + "/" + js_file_name);

            if (fileOld.exists()) {
                fileOld.delete();
            }
            file.renameTo(fileOld);
        }

    }


    private String getJsStringFromAsset() {
        String jsStringFromAsset = null;
        InputStream is = null;
        try {
            is = context.getAssets().open("AudioHack.js");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Asset bytes are decoded as UTF-8.
            jsStringFromAsset = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsStringFromAsset;
    }

    private String getJsStringFromLocal() {

        String jsStringFromLocal = null;
        InputStream fis = null;
        try {
            File file = new File(context.getDir(js_fold_name, Context.MODE_PRIVATE) + "/" + js_file_name);
            if (file.exists()) {
                fis = new FileInputStream(file);
                // Decoded with the platform default charset by convertStreamToString.
                jsStringFromLocal = convertStreamToString(fis);
                fis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsStringFromLocal;
    }

    private String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // Each line gets a trailing "\n", so a file holding "a\r\nb" comes back as "a\nb\n".
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }


    private boolean downloadFileAndSaveToLocal(Context context, String downloadUrl, String md5) {
        InputStream is = null;
        FileOutputStream outStream = null;
        try {
            URL url = new URL(downloadUrl);
            URLConnection ucon = url.openConnection();
            // A read stall of 5 s or a connect wait of 10 s throws, and the catch below makes the
            // method return false.
            ucon.setReadTimeout(5000);
            ucon.setConnectTimeout(10000);
            is = ucon.getInputStream();
            BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 5);

            File file = new File(context.getDir(js_fold_name, Context.MODE_PRIVATE) + "/" + js_file_name_temp);
            // Removes a temp file left over from an earlier attempt, so the bytes written belong
            // only to this download.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            outStream = new FileOutputStream(file);
            byte[] buff = new byte[5 * 1024];
            int len;
            while ((len = inStream.read(buff)) != -1) {
                outStream.write(buff, 0, len);
            }
            outStream.flush();
            outStream.close();
            inStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (outStream != null) outStream.close();
            } catch (IOException ignored) {
            }
            try {
                if (is != null) is.close();
            } catch (IOException ignored) {
            }
        }

        boolean validate;
        // Checks the temp file just written, so a successful transfer with the wrong content still
        // returns false.
        validate = validateMD5(md5);
        if (!validate) {
            Log.e(TAG, "downloadFileAndSaveToLocal()->md5 validate fail!");
        }
        return validate;
    }

    private boolean validateMD5(String md5) {

        boolean validate = false;
        // An empty server md5 always fails validation, so such a patch is never installed.
        if (!TextUtils.isEmpty(md5)) {
            File file = new File(context.getDir(js_fold_name, Context.MODE_PRIVATE) + "/" + js_file_name_temp);
            if (file.exists()) {
                String localMd5 = MD5.md5sum(file.getAbsolutePath());
                Log.d(TAG, "validateMD5()-> localMD5:" + localMd5 + " serverMD5:" + md5);
                // The comparison ignores case, so upper-case and lower-case hex digests match.
                if (md5.equalsIgnoreCase(localMd5)) {
                    validate = true;
                    Log.d(TAG, "validateMD5()->the same");
                    return validate;
                }
            } else {
                Log.d(TAG, "validateMD5()-> file Not exist");
            }
        }

        Log.d(TAG, "validateMD5()->validate fail:" + "serverMD5:" + md5);
        return validate;
    }


    private class GetAudioPatchTask extends SafeAsyncTask<AudioPatch> {

        @Override
        public AudioPatch call() throws Exception {
            Log.d(TAG, "get audio_patch");
            // Runs in call(), off the callback that receives the result; onSuccess receives what
            // the API returns.
            return FMApp.getFMApp().getFmApi().getAudioPatch();
        }

        @Override
        protected void onSuccess(AudioPatch result) throws Exception {
            Log.d(TAG, "get audio_patch success:" + result);

            if (result!=null&&result.patch != null) {
                String downloadUrl = result.patch.downloadUrl;
                // A download starts only when the metadata has a non-empty URL and a version
                // different from jsVersion.
                if (!TextUtils.isEmpty(downloadUrl) && needDownloadNewPatch(result)) {
                    new DownloadAudioPatchTask(result).execute();
                }
            }
        }
    }

    private class DownloadAudioPatchTask extends SafeAsyncTask<Boolean> {

        private AudioPatch audioPatch;

        private DownloadAudioPatchTask(AudioPatch audioPatch) {
            this.audioPatch = audioPatch;
        }

        @Override
        public Boolean call() throws Exception {
            Log.d(TAG, "start download audio_patch");
            // The URL and md5 come from the metadata captured when the task was built.
            return downloadFileAndSaveToLocal(context, audioPatch.patch.downloadUrl, audioPatch.patch.md5);
        }

        @Override
        protected void onSuccess(Boolean success) throws Exception {
            Log.d(TAG, "download audio_patch success:" + success);
            if (success) {//downloaded and md5 verified

                // The order matters: renaming first lets iniDataFromLocal read the new file, and
                // saving preferences first lets it read the new version.
                saveAudioPathJs();
                saveAudioPatch(audioPatch);
                iniDataFromLocal();
            }
        }
    }
}
