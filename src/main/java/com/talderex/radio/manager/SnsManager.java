/*
 * Builds share titles, text, tails and links from a ShareData and sends them to a WeiboHelper, a
 * WeixinHelper, the app's FMApi or the system chooser. It also keeps one Weibo login. That login
 * is read from private SharedPreferences when the manager is constructed, replaced by
 * updateWeiboAccount after an OAuth login and cleared by unbindWeibo, so the in-memory field and
 * the stored file change together. The SHARE_ constants for items are passed as shareType and the
 * SHARE_TO constants as shareTo; of the static builders, only getTail also looks at the target.
 */
package com.talderex.radio.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.model.SnsAccount;
import com.talderex.radio.ui.share.WeiboHelper;
import com.talderex.radio.ui.share.WeixinHelper;
import com.talderex.radio.utils.FMBitmapUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.File;
import java.io.IOException;

public class SnsManager {
    private static final String TAG = SnsManager.class.getSimpleName();

    /**
     * The FROM values go into the from_ query parameter of links built by getUrl and
     * getShareSongHref; shareToDouban passes FROM_douban.
     */
    public static final String FROM_wechat = "wechat";
    public static final String FROM_moment = "moment";
    public static final String FROM_weibo = "weibo";
    public static final String FROM_douban = "douban";
    public static final String FROM_qq = "qq";
    public static final String FROM_qzone = "qzone";

    /**
     * Passed as shareTo; in the code shown, only getTail compares against one of these,
     * SHARE_TO_WEIXIN.
     */
    public static final int SHARE_TO_DOUBAN = 0;
    public static final int SHARE_TO_WEIBO = 1;
    public static final int SHARE_TO_WEIXIN = 2;
    public static final int SHARE_TO_DEFAULT = 3;
    public static final int SHARE_TO_QQ = 4;

    /**
     * Compared against shareType everywhere in this class, not shareTo; its value 5 keeps it apart
     * from the share types 0 to 4 below.
     */
    public static final int SHARE_WEB = 5;

    // share type
    public static final int SHARE_PROGRAMME = 0;
    public static final int SHARE_CHANNEL = 1;
    public static final int SHARE_SONG = 2;
    public static final int SHARE_ARTIST = 3;
    public static final int SHARE_ALBUM = 4;

    /**
     * One pair of helpers per manager; register and unregister pass through to both.
     */
    private WeiboHelper weiboHelper = new WeiboHelper();
    private WeixinHelper weixinHelper = new WeixinHelper();

    /**
     * Null when no account is bound or the stored record is incomplete; shareToWeibo reads its
     * accessToken directly, so it needs this to be non-null.
     */
    private SnsAccount weiboAccount;
    /**
     * Pixel size passed to both the file decode and the square scaling in getCoverBitmap.
     */
    private static final int THUMB_SIZE = 128;

    /**
     * Name of the preferences file; the KEY_ constants below are entries inside it.
     */
    private static final String SP_WEIBO_ACCOUNT = "weibo_account";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRE_DATE = "expire_date";

    /**
     * Loads any stored Weibo login at construction; a null Context leaves the account null.
     */
    public SnsManager(Context c) {
        weiboAccount = getAccount(c, SP_WEIBO_ACCOUNT);
    }

    public void register(Context context) {
        weixinHelper.register(context);
        weiboHelper.register(context);
    }

    public void unregister() {
        weixinHelper.unregister();
        weiboHelper.unregister();
    }

    /**
     * Opens the system chooser with plain text. If nothing can handle it, this does nothing. Any
     * exception is logged, but the caller never learns whether the share started.
     */
    public static void shareToDefault(Context context, String shareTxt, String title) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareTxt);
            Intent shareIntent = Intent.createChooser(intent, title);
            if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(shareIntent);
            }
        } catch (Exception e) {
            LogUtils.e(TAG + " shareToDefault: " + e);
        }
    }

    public boolean bindDouban() {
        return true;
    }

    public boolean shareToWeixin() {
        return true;
    }

    /**
     * Returns FMApi's result, or false for an unrecognised shareType; ApiError and IOException
     * from FMApi reach the caller. For a song, the current playback list type from the playback
     * list manager picks the endpoint. The four list types below call shareSongSongList with the
     * playback list id. Every other type calls shareSongMHz with data.playListId instead.
     */
    public boolean shareToDouban(Context c, int shareType, int shareTo, String content, ShareData data)
            throws ApiError, IOException {
        FMApi fmApi = FMApp.getFMApp().getFmApi();
        if (shareType == SHARE_SONG) {
            String href = getUrl(c, shareType, shareTo, data, SnsManager.FROM_douban);
            int playlist_type = FMApp.getFMApp().getPlaybackListManager().getPlaybackListType();
            String shareToDoubanDesc = getShareToDoubanDesc(c, shareType, shareTo, data, playlist_type);
            int playlist_id = FMApp.getFMApp().getPlaybackListManager().getPlaybackListId();
            // song list playback types share the song with the playback list id
            if (MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE == playlist_type ||
                    MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME == playlist_type ||
                    MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME == playlist_type ||
                    MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY == playlist_type) {
                return fmApi.shareSongSongList(data.sid, data.trackCoverUrl, href,
                        shareToDoubanDesc, content, String.valueOf(playlist_id));
            } else {
                // Logs the full MHz request at error level before sending it.
                LogUtils.e("sharesong:sid:" + data.sid +
                        " image:" + data.trackCoverUrl +
                        " href:" + href +
                        " desc:" + shareToDoubanDesc +
                        " content:" + content +
                        " channelId:" + data.playListId);
                return fmApi.shareSongMHz(data.sid, data.trackCoverUrl, href,
                        shareToDoubanDesc, content, String.valueOf(data.playListId));
            }
        } else if (shareType == SHARE_CHANNEL) {
            return fmApi.shareChannel(String.valueOf(data.playListId), content);
        } else if (shareType == SHARE_PROGRAMME) {
            return fmApi.shareProgramme(String.valueOf(data.playListId), content);
        } else if (shareType == SHARE_ARTIST) {
            return fmApi.shareArtist(data.artistId, content);
        } else if (shareType == SHARE_ALBUM) {
            return fmApi.shareAlbum(data.albumId, content);
        } else if (shareType == SHARE_WEB) {
            // The web path sends data.title as both title and description, with an empty final
            // argument.
            return fmApi.shareUrl(data.url, data.title, data.title, data.img, "");
        }

        return false;
    }

    /**
     * Programme list types get the common song-list tail with the list name, daily types the
     * private tail, and share types the share tail. Any other type falls back to getTail, which
     * may add pro or non-pro wording.
     */
    private String getShareToDoubanDesc(Context c, int shareType, int shareTo, ShareData data, int playlistType) {
        if (MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME == playlistType || MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME == playlistType) {
            return c.getString(R.string.share_playlist_tail_song_list_common, data.playListName);
        } else if (MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY == playlistType || MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE == playlistType) {
            return c.getString(R.string.share_playlist_tail_song_list_private);
        } else if (MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE == playlistType || MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE == playlistType) {
            return c.getString(R.string.share_playlist_tail_song_list_share);
        }
        return getTail(c, shareType, shareTo, data);
    }

    public boolean isWeiboIntalled() {
        return weiboHelper.isWeiboInstalled();
    }

    /**
     * Requires uid, accessToken and userName only. refreshToken and expiry are not checked here,
     * although getAccount only builds an account when refreshToken is also stored.
     */
    public boolean isWeiboBind() {
        if (weiboAccount == null
                || (weiboAccount.uid == null)
                || (weiboAccount.accessToken == null)
                || (weiboAccount.userName == null)
                ) {
            return false;
        }

        return true;
    }

    public SsoHandler getSsoHandler() {
        return weiboHelper.getSsoHandler();
    }

    public SnsAccount getWeiboAccount() {
        return weiboAccount;
    }

    /**
     * Copies uid, tokens and expiry from the OAuth token, plus the given name, into the account,
     * creating it if unbound. It then persists the account through saveAccount; token must be
     * non-null.
     */
    public void updateWeiboAccount(Context c, Oauth2AccessToken token, String user_name) {
        if (weiboAccount == null) {
            weiboAccount = new SnsAccount();
        }

        weiboAccount.uid = token.getUid();
        weiboAccount.accessToken = token.getToken();
        weiboAccount.refreshToken = token.getRefreshToken();
        weiboAccount.expireIn = token.getExpiresTime();
        weiboAccount.userName = user_name;
        saveAccount(c, SP_WEIBO_ACCOUNT, weiboAccount);
    }

    public void getWeiboUserInfo(String uid, String token, RequestListener listener) {
    }

    public void bindWeibo(Activity c, WbAuthListener wbAuthListener) {
        weiboHelper.bindWeibo(c, wbAuthListener);
    }

    /**
     * The in-memory account is cleared at once, while the preference removal is queued by apply.
     */
    public void unbindWeibo(Context c) {
        weiboAccount = null;
        removeAccount(c, SP_WEIBO_ACCOUNT);
    }

    public String getWeiboUserInfoSync(String userId, String accessToken) {
        return weiboHelper.getUserNameSync(userId, accessToken);
    }

    /**
     * The cover defaults to playListCover, switching to trackCoverUrl for a song or img for a web
     * share. getCoverBitmap may call loadImageSync, so this call can block on loading the image.
     */
    public void shareToWeibo(Context c, int shareType, String content, ShareData data) {
        String coverUrl = data.playListCover;
        if (shareType == SHARE_SONG) {
            coverUrl = data.trackCoverUrl;
        } else if (shareType == SHARE_WEB) {
            coverUrl = data.img;
        }
        Bitmap bmp = getCoverBitmap(c, coverUrl);
        weiboHelper.upload(content, weiboAccount.accessToken, bmp);
    }

    public boolean isWeixinInstalled() {
        return weixinHelper.isInstalled();
    }

    public boolean isWeixinSupportTimeline() {
        return weixinHelper.isSupportTimeline();
    }

    /**
     * Only the music path receives content; the web page path drops it. Both paths get songhref,
     * datahref and the timeline flag.
     */
    public boolean shareToWX(byte[] imageData,boolean forTimeline, boolean isMusic, String message, String content, String songhref, String datahref) {
        if (isMusic) {
            return weixinHelper.sendMusic(imageData, message, content, songhref, datahref, forTimeline);
        } else {
            return weixinHelper.sendWebPage(imageData, message, songhref, datahref, forTimeline);
        }
    }

    public boolean getAuthorCode() {
        return weixinHelper.getAuthorizeCode();
    }

    /**
     * Does nothing for a null Context. commit writes synchronously, so the record is on disk when
     * this returns. putString with null removes that key, so a null refreshToken makes getAccount
     * return null on the next load.
     */
    private void saveAccount(Context c, String k, SnsAccount account) {
        if (c != null) {
            SharedPreferences s = c.getSharedPreferences(k, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = s.edit();
            ed.putString(KEY_USER_ID, account.uid);
            ed.putString(KEY_USER_NAME, account.userName);
            ed.putString(KEY_ACCESS_TOKEN, account.accessToken);
            ed.putString(KEY_REFRESH_TOKEN, account.refreshToken);
            ed.putLong(KEY_EXPIRE_DATE, account.expireIn);
            ed.commit();
        }
    }

    /**
     * apply updates the in-memory preferences immediately and writes to disk in the background.
     */
    private void removeAccount(Context c, String k) {
        if (c != null) {
            SharedPreferences s = c.getSharedPreferences(k, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = s.edit();
            ed.remove(KEY_USER_ID);
            ed.remove(KEY_USER_NAME);
            ed.remove(KEY_ACCESS_TOKEN);
            ed.remove(KEY_REFRESH_TOKEN);
            ed.remove(KEY_EXPIRE_DATE);
            ed.apply();
        }
    }

    /**
     * Returns null unless uid, name, accessToken and refreshToken are all stored; a missing expiry
     * reads as 0.
     */
    private SnsAccount getAccount(Context c, String k) {
        SnsAccount account = null;

        if (c != null) {
            SharedPreferences s = c.getSharedPreferences(k, Context.MODE_PRIVATE);
            String uid = s.getString(KEY_USER_ID, null);
            String name = s.getString(KEY_USER_NAME, null);
            String accessToken = s.getString(KEY_ACCESS_TOKEN, null);
            String refreshToken = s.getString(KEY_REFRESH_TOKEN, null);
            long expireDuration = s.getLong(KEY_EXPIRE_DATE, 0);

            if (uid == null || name == null
                    || accessToken == null || refreshToken == null) {
                return account;
            }

            account = new SnsAccount();
            account.uid = uid;
            account.userName = name;
            account.accessToken = accessToken;
            account.refreshToken = refreshToken;
            account.expireIn = expireDuration;
        }

        return account;
    }

    /**
     * shareTo is not used. A song's title is the raw track name, and an unrecognised type returns
     * null.
     */
    public static String getTitle(Context c, int shareType, int shareTo, ShareData data) {
        String title = null;
        if (shareType == SHARE_CHANNEL) {
            title = c.getString(R.string.share_channel_title, data.playListName);
        } else if (shareType == SHARE_PROGRAMME) {
            title = c.getString(R.string.share_programme_title, data.playListName);
        } else if (shareType == SHARE_ARTIST) {
            title = c.getString(R.string.share_artist_title, data.artistName);
        } else if (shareType == SHARE_ALBUM) {
            title = c.getString(R.string.share_album_title, data.albumTitle);
        } else if (shareType == SHARE_SONG) {
            title = data.trackName;
        } else if (shareType == SHARE_WEB) {
            title = data.title;
        }

        return title;
    }

    /**
     * Programme, artist and album shares use data.threeSongInSongList. Songs and any other
     * unmatched type fall through to the share_to_wx_tip string.
     */
    public static String getWeixinSongContent(Context c, int shareType, ShareData data) {
        String content;
        if (shareType == SHARE_CHANNEL) {
            content = c.getString(R.string.share_channel_content, data.playListName);
        } else if (shareType == SHARE_PROGRAMME
                || shareType == SHARE_ARTIST
                || shareType == SHARE_ALBUM) {
            content = data.threeSongInSongList;
        } else if (shareType == SHARE_WEB) {
            content = data.title;
        } else {
            content = c.getResources().getString(R.string.share_to_wx_tip);
        }

        return content;
    }

    public static String getWeixinMusicDataUrl(ShareData data) {
        return data.trackUrl;
    }

    /**
     * Branches run in order. A song sent to Weixin gets an empty tail. Item types, web shares, or
     * a song with no playlist name get the generic tail, in its pro or normal form. Only a song
     * with a playlist name reaches the playlist tail.
     */
    public static String getTail(Context c, int shareType, int shareTo, ShareData data) {
        String tail;
        if (shareTo == SHARE_TO_WEIXIN && shareType == SHARE_SONG) {
            tail = "";
        } else if (shareType == SHARE_CHANNEL || shareType == SHARE_PROGRAMME ||
                shareType == SHARE_ARTIST || shareType == SHARE_ALBUM ||
                TextUtils.isEmpty(data.playListName) || shareType == SHARE_WEB) {
            boolean isPro = FMApp.getFMApp().getAccountManager().isPro();
            tail = isPro ? c.getString(R.string.share_tail_pro) : c.getString(R.string.share_tail);
        } else {
            // 分享一首歌
            int playlist_type_from_share = data.playListType;
            String playlist_title = data.playListName;
            // For playListType 0 or 6 the name is first wrapped with the channel_title format
            // before the checks below.
            if (playlist_type_from_share == 0 || playlist_type_from_share == 6) {
                playlist_title = c.getString(R.string.channel_title, playlist_title);
            }
            // playListName is non-empty on this branch, so this check runs on a real name; a title
            // containing fav_channel_title is replaced outright.
            if (!playlist_title.isEmpty()) {
                String fav_channel = c.getString(R.string.fav_channel_title);
                if (playlist_title.contains(fav_channel)) {
                    playlist_title = c.getString(R.string.fav_channel_title_share);
                }
            }
            boolean isPro = FMApp.getFMApp().getAccountManager().isPro();
            tail = isPro ? c.getString(R.string.share_playlist_tail_pro, playlist_title) : c.getString(R.string.share_playlist_tail, playlist_title);
        }
        return tail;
    }

    /**
     * Each item type formats its URL resource with an id and appends from_. Example: SHARE_ARTIST
     * with from "weibo" gives the artist URL plus "?from_=weibo". The channel branch appends with
     * "&" instead of "?". Songs and unmatched types go through getShareSongHref.
     */
    public static String getUrl(Context c, int shareType, int shareTo, ShareData data, String from) {
        String url;
        if (shareType == SHARE_CHANNEL) {
            url = c.getString(R.string.share_channel_url, data.playListId) + "&from_=" + from;
        } else if (shareType == SHARE_PROGRAMME) {
            url = c.getString(R.string.share_programme_url, data.playListId) + "?from_=" + from;
        } else if (shareType == SHARE_ARTIST) {
            url = c.getString(R.string.share_artist_url, data.artistId) + "?from_=" + from;
        } else if (shareType == SHARE_ALBUM) {
            url = c.getString(R.string.share_album_url, data.albumId) + "?from_=" + from;
        } else if (shareType == SHARE_WEB) {
            url = data.url;
        } else {
            // play_job_id暂且用playList的id代替
            url = getShareSongHref(data.sid, data.ssid,
                    String.valueOf(data.playListId), from);
        }

        return url;
    }

    /**
     * Tries three sources in order. First the disk cache file is decoded at THUMB_SIZE. Next a
     * synchronous load is scaled to a THUMB_SIZE square. Last the launcher icon is used, so
     * callers normally get a bitmap even when the URL fails.
     */
    public static Bitmap getCoverBitmap(Context context, String playListCover) {
        Bitmap bmp = null;
        File file = ImageLoader.getInstance().getDiscCache().get(playListCover);
        if (file != null && file.exists()) {
            String filePath = file.getAbsolutePath();
            bmp = FMBitmapUtils.decodeFileToBitmap(filePath, THUMB_SIZE);
        }
        if (bmp == null) {
            bmp = ImageLoader.getInstance().loadImageSync(playListCover,
                    ImageUtils.DEFAULT_IMAGE_OPTIONS);
            if (bmp != null) {
                bmp = FMBitmapUtils.scaleSquareImage(bmp, THUMB_SIZE);
            }
        }
        if (bmp == null) {
            // default image
            bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        }
        return bmp;
    }

    /**
     * A null or empty sid returns only the scheme and host. Otherwise parseInt throws
     * NumberFormatException for a non-numeric sid. Example: sid "123", ssid "ab", playJobId "7",
     * from "weibo" gives channel 2000123 and the path
     * "/channel/2000123?start=123gabg7&from_=weibo".
     */
    private static String getShareSongHref(String sid, String ssid, String playJobId, String from) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://").append("douban.fm");
        if (sid == null || sid.equals("")) {
            return sb.toString();
        }
        int songId = Integer.parseInt(sid);
        int channelId = songId + 2000000;
        sb.append("/channel/").append(channelId)
                .append("?start=").append(sid).append("g")
                .append(ssid).append("g").append(playJobId)
                .append("&from_=").append(from);
        return sb.toString();
    }
}
