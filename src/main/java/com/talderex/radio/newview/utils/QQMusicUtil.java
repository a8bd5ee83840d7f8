package com.talderex.radio.newview.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.QQMusicOpenApi;
import com.talderex.radio.apimodel.QQAccountInfo;
import com.talderex.radio.apimodel.QQMusicInfo;
import com.talderex.radio.apimodel.QQSongListInfo;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.User;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.newview.activity.QQMusicPowerActivity;
import com.talderex.radio.utils.SongSourceUtils;
import com.talderex.radio.utils.UIUtils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 * The partner music service's membership: songs whose only playable source is the partner music
 * service play for users with its membership that the server reports (QQMusicInfo, saved at login
 * and after the partner authorization). Also the partner account info, the app check and the
 * signed exchange with the partner music app.
 *
 * The RSA keys of that exchange are not part of the source: qq_music_public_key and
 * qq_music_app_private_key stay empty, so encrypting, decrypting and signature checks fail.
 */
public class QQMusicUtil {
    private static final String TAG = "QQMusicUtil";
    private static final String PREF_NAME = "qq_music";
    private static final String KEY_QQ_MUSIC_INFO = "key_qq_music_info";
    public static final String QQ_MUSIC_PACKAGE = "com.tencent.qqmusic";
    /** superGreenState of a user with the membership. */
    private static final int SUPER_GREEN_VIP = 1;
    /** authState of a user who has authorized the partner music app. */
    private static final int AUTHORIZED = 1;

    public interface QQSongInfoCallback {
        void onSongInfo(ArrayList<QQSongListInfo.SongInfo> songInfo);
    }

    private static SharedPreferences prefs() {
        return FMApp.getFMApp().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the info the server sent; null forgets it (a user without the partner service).
     */
    public static void saveQQMusicInfo(QQMusicInfo info) {
        if (info == null) {
            prefs().edit().remove(KEY_QQ_MUSIC_INFO).apply();
        } else {
            prefs().edit().putString(KEY_QQ_MUSIC_INFO, new Gson().toJson(info)).apply();
        }
    }

    public static QQMusicInfo getQQMusicInfo() {
        String json = prefs().getString(KEY_QQ_MUSIC_INFO, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, QQMusicInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean isSuperGreenVip() {
        QQMusicInfo info = getQQMusicInfo();
        return info != null && info.superGreenState == SUPER_GREEN_VIP;
    }

    /**
     * A song with a playable source on the partner service.
     */
    public static boolean isQQMusic(Songs.Song song) {
        return SongSourceUtils.getQMSource(song) != null;
    }

    /**
     * A partner service song that this user may not play.
     */
    public static boolean isShowQQMusicDialog(Songs.Song song) {
        return isQQMusic(song) && !isSuperGreenVip();
    }

    /**
     * The songs this user may play, in order; never null.
     */
    public static List<Songs.Song> filterQQMusicSongList(List<? extends Songs.Song> songs) {
        List<Songs.Song> result = new ArrayList<>();
        if (songs == null) {
            return result;
        }
        for (Songs.Song song : songs) {
            if (song != null && !isShowQQMusicDialog(song)) {
                result.add(song);
            }
        }
        return result;
    }

    /**
     * Tells that the song needs the partner membership; OK leads to authorizing the partner app, or
     * to opening the membership for a user who has authorized it.
     */
    public static void showQQMusicAlert(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        QQMusicInfo info = getQQMusicInfo();
        final boolean authorized = info != null && info.authState == AUTHORIZED;
        new AlertDialogFragment.Builder(activity)
                .setMessage(activity.getString(authorized ? R.string.qq_music_alert_open_vip : R.string.qq_music_alert_auth))
                .setCancelable(true)
                .setListener((requestCode, resultCode, data) -> {
                    if (resultCode != Activity.RESULT_OK) {
                        return;
                    }
                    if (authorized) {
                        UIUtils.startQQMusicPowerResActivity(activity, QQMusicPowerActivity.OPEN_GREEN_VIP);
                    } else {
                        UIUtils.startQQMusicPowerConfirmActivity(activity);
                    }
                })
                .create().show(activity);
    }

    public static boolean isQQMusicInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_MUSIC_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Fetches the logged-in user again and keeps the partner service info the server sends with it.
     */
    public static void refreshQQMusicInfo(Context context) {
        final FMApp app = FMApp.getFMApp();
        if (app.getAccountManager() == null || !app.getAccountManager().isLogin()) {
            return;
        }
        ThreadManager.getThreadPool().execute(() -> {
            try {
                User user = app.getFmApi().getUserInfo();
                if (user != null) {
                    saveQQMusicInfo(user.qqMusicInfo);
                }
            } catch (Exception e) {
                Log.w(TAG, "refreshQQMusicInfo", e);
            }
        });
    }

    /**
     * The account info (nickname, avatar) sent along with the partner service info, or null.
     */
    public static QQAccountInfo getQQAccountInfo() {
        QQMusicInfo info = getQQMusicInfo();
        if (info == null || TextUtils.isEmpty(info.accountInfo)) {
            return null;
        }
        try {
            return new Gson().fromJson(info.accountInfo, QQAccountInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Asks the partner service's open platform for the song's play urls with the user's ticket;
     * the callback runs on the main thread with null when there is no ticket or the call fails.
     */
    public static void getQQSongInfo(String songMid, QQSongInfoCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final QQMusicInfo info = getQQMusicInfo();
        if (info == null || TextUtils.isEmpty(info.openId) || TextUtils.isEmpty(songMid)) {
            main.post(() -> callback.onSongInfo(null));
            return;
        }
        ThreadManager.getThreadPool().execute(() -> {
            ArrayList<QQSongListInfo.SongInfo> songs = null;
            try {
                QQSongListInfo result = new QQMusicOpenApi(FMApp.getFMApp()).getSongInfo(info.openId, info.openToken, songMid);
                if (result != null && result.ret == 0) {
                    songs = result.songlist;
                }
            } catch (Exception e) {
                Log.w(TAG, "getQQSongInfo", e);
            }
            final ArrayList<QQSongListInfo.SongInfo> delivered = songs;
            main.post(() -> callback.onSongInfo(delivered));
        });
    }

    /**
     * The caller identity for the partner music app: {"nonce", "callbackUrl"} encrypted with its
     * public key, Base64; null without the key.
     */
    public static String getEncryptString(String nonce, String callbackUrl) {
        PublicKey key = publicKey();
        if (key == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("nonce", nonce);
            json.put("callbackUrl", callbackUrl);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] plain = json.toString().getBytes(StandardCharsets.UTF_8);
            int block = ((java.security.interfaces.RSAKey) key).getModulus().bitLength() / 8 - 11;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int i = 0; i < plain.length; i += block) {
                out.write(cipher.doFinal(plain, i, Math.min(block, plain.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.w(TAG, "getEncryptString", e);
            return null;
        }
    }

    /**
     * Decrypts what the partner music app sends back with this app's private key; null without the key
     * or for a string it cannot decrypt.
     */
    public static String decryptQQMEncryptString(String encrypted) {
        PrivateKey key = privateKey();
        if (key == null || TextUtils.isEmpty(encrypted)) {
            return null;
        }
        try {
            byte[] data = Base64.decode(encrypted, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            int block = ((java.security.interfaces.RSAKey) key).getModulus().bitLength() / 8;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "decryptQQMEncryptString", e);
            return null;
        }
    }

    /**
     * Whether sign is the partner app's signature (SHA1withRSA) of nonce; false without the key.
     */
    public static boolean checkQMSign(String sign, String nonce) {
        PublicKey key = publicKey();
        if (key == null || TextUtils.isEmpty(sign) || nonce == null) {
            return false;
        }
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(nonce.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "checkQMSign", e);
            return false;
        }
    }

    private static PublicKey publicKey() {
        String base64 = FMApp.getFMApp().getString(R.string.qq_music_public_key);
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)));
        } catch (Exception e) {
            Log.w(TAG, "publicKey", e);
            return null;
        }
    }

    private static PrivateKey privateKey() {
        String base64 = FMApp.getFMApp().getString(R.string.qq_music_app_private_key);
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)));
        } catch (Exception e) {
            Log.w(TAG, "privateKey", e);
            return null;
        }
    }
}
