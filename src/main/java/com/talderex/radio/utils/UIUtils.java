/*
 * Static launchers that each build an Intent for one app screen, attach their arguments as extras
 * under string keys that the target activity reads, and start it from the caller's context.
 * Several launchers do more: some start for a result, add a window animation or shared-element
 * transition, or record an analytics event after the start. Others check login first and show a
 * dialog instead of starting. Several overloads delegate to a fuller form that sets the keys, as
 * with startProgrammeInfo, startFeedbackActivity, startWebViewActivity,
 * startMakeProgrammertActivity and startBatchOperateAddActivity. No fields are kept. quitApp and
 * its private helpers reach the shared FMApp singleton to reload playback and stop downloads
 * before broadcasting quit.
 */
package com.talderex.radio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newdb.DownloaderManagerMHz;
import com.talderex.radio.newview.activity.CreateOutsideSongListActivity;
import com.talderex.radio.newview.activity.EditAvatarActivity;
import com.talderex.radio.newview.activity.EditNickNameActivity;
import com.talderex.radio.newview.activity.EditSongListTagActivity;
import com.talderex.radio.newview.activity.EditUserInfoActivity;
import com.talderex.radio.newview.activity.EditorHomeActivity;
import com.talderex.radio.newview.activity.ImportSongListActivity;
import com.talderex.radio.newview.activity.MeActivity;
import com.talderex.radio.newview.activity.MessageActivity;
import com.talderex.radio.newview.activity.MyFansActivity;
import com.talderex.radio.newview.activity.MyFollowEditorActivity;
import com.talderex.radio.newview.activity.MySharedSongsActivity;
import com.talderex.radio.newview.activity.ProgrammeDescDetailActivity;
import com.talderex.radio.newview.activity.QQMusicPowerActivity;
import com.talderex.radio.newview.activity.QQMusicPowerConfirmActivity;
import com.talderex.radio.newview.activity.QQMusicPowerDescActivity;
import com.talderex.radio.newview.activity.RecommendSongListActivity;
import com.talderex.radio.newview.activity.SongGradeActivity;
import com.talderex.radio.newview.activity.SongListTagActivity;
import com.talderex.radio.newview.activity.SongListTagDetailActivity;
import com.talderex.radio.newview.activity.SonglistPlazaActivity;
import com.talderex.radio.newview.activity.TempSongListActivity;
import com.talderex.radio.newview.activity.TimeLineActivity;
import com.talderex.radio.newview.activity.TimeLineEditorActivity;
import com.talderex.radio.newview.activity.TimeLineSelectorActivity;
import com.talderex.radio.newview.model.RecommendProgrammeEntity;
import com.talderex.radio.newview.model.SongListTag;
import com.talderex.radio.ui.AlbumActivity;
import com.talderex.radio.ui.AlbumOfflineActivity;
import com.talderex.radio.ui.AllOfflineSongsActivity;
import com.talderex.radio.ui.ArtistActivity;
import com.talderex.radio.ui.ProgrammeActivity;
import com.talderex.radio.ui.CameraActivity;
import com.talderex.radio.ui.CosmosActivity;
import com.talderex.radio.ui.DialogActivity;
import com.talderex.radio.ui.EditSongListActivity;
import com.talderex.radio.ui.GuideActivity;
import com.talderex.radio.ui.MoreChannelsActivity;
import com.talderex.radio.ui.MyBanSongsActivity;
import com.talderex.radio.ui.MyFavActivity;
import com.talderex.radio.ui.MyHistoryActivity;
import com.talderex.radio.ui.MyLoveArtistActivity;
import com.talderex.radio.ui.MyOfflineActivity;
import com.talderex.radio.ui.MyOfflineMHzActivity;
import com.talderex.radio.ui.MyOfflineSongsActivity;
import com.talderex.radio.ui.MyPlayHistoryActivity;
import com.talderex.radio.ui.MySpinActivity;
import com.talderex.radio.ui.OfflineSongOperateActivity;
import com.talderex.radio.ui.OffliningActivity;
import com.talderex.radio.ui.OneDaySongListActivity;
import com.talderex.radio.ui.PersonalMHzManageActivity;
import com.talderex.radio.ui.RedHeartActivity;
import com.talderex.radio.ui.RexxarAlbumCommentActivity;
import com.talderex.radio.ui.SingleSongActivity;
import com.talderex.radio.ui.SongListCategoryActivity;
import com.talderex.radio.ui.UserSongListActivity;
import com.talderex.radio.ui.WelcomeActivity;
import com.talderex.radio.ui.mediaplay.PlayActivity;
import com.talderex.radio.ui.programme.AddSongsToSongListActivity;
import com.talderex.radio.ui.programme.BatchOperateAddActivity;
import com.talderex.radio.ui.programme.ProgrammeInfoActivity;
import com.talderex.radio.ui.programme.ProgrammeUserDailyActivity;
import com.talderex.radio.ui.programme.SelectSongsActivity;
import com.talderex.radio.ui.programme.SelectSongsListActivity;
import com.talderex.radio.ui.programme.SongListBatchOperationActivity;
import com.talderex.radio.ui.search.LocalSearchActivity;
import com.talderex.radio.ui.search.SearchActivity;
import com.talderex.radio.ui.setting.AboutActivity;
import com.talderex.radio.ui.setting.FeedbackActivity;
import com.talderex.radio.ui.setting.LoginActivity;
import com.talderex.radio.ui.setting.SettingActivity;
import com.talderex.radio.ui.setting.WebRegisterActivity;
import com.talderex.radio.ui.setting.WebViewActivity;
import com.talderex.radio.ui.setting.WebViewQQMusicActivity;
import com.talderex.radio.ui.share.ShareActivity;
import com.talderex.radio.ui.song.SongRelated;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Only static methods and no state, so calls can come from any screen in any order. Many launchers
 * return silently on a null context or activity, while those without that guard dereference it
 * directly and need a non-null one. Launchers that call Activity-only methods
 * (startActivityForResult, overridePendingTransition, scene transitions) cast a plain Context, so
 * callers must pass an Activity there or get a ClassCastException.
 */
public class UIUtils {

    /**
     * Opens the given URL in WebRegisterActivity with no "webview_title" extra, unlike the
     * fixed-address web launchers further down, which also set a title.
     */
    public static void startReviewHyperlink(Context context, String reviewUrl) {
        if (context != null) {
            Intent intent = new Intent(context, WebRegisterActivity.class);
            intent.putExtra("webview_url", reviewUrl);
            context.startActivity(intent);
        }
    }
    /**
     * Hands the URL to RexxarAlbumCommentActivity's own static starter, so the extra key for it is
     * chosen there rather than in this class.
     */
    public static void startRexxarAlbumCommentActivity(Context context, String albumUrl) {
        if (context != null) {
            RexxarAlbumCommentActivity.startActivity(context, albumUrl);
        }
    }

    public static void startWelcomeActivity(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, WelcomeActivity.class));
        }
    }

    public static void startSettingActivity(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, SettingActivity.class));
        }
    }

    /**
     * The context is cast to Activity to call startActivityForResult with request code 1, so the
     * result arrives in that activity's onActivityResult with requestCode 1; a non-Activity
     * context throws ClassCastException.
     */
    public static void startCameraActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, CameraActivity.class);
            ((Activity)context).startActivityForResult(intent, 1);
        }
    }

    public static void startPlayActivity(Activity activity, Uri uri) {
        if (activity != null) {
            Intent intent = new Intent(activity, PlayActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, if a PlayActivity is already in the task, the
            // activities above it are finished and that instance receives this intent, so repeated
            // calls do not pile up player screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A null uri opens the player without data; a non-null one is attached as the intent
            // data for the player to read.
            if (uri != null) {
                intent.setData(uri);
            }
            activity.startActivity(intent);
            // overridePendingTransition has to follow startActivity for the open-enter/open-exit
            // animations to apply to this transition.
            activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        }
    }

    /**
     * There is no null check here: the context is used directly, so a null context throws
     * NullPointerException. The date string travels under "key_bundle_pub_date".
     */
    public static void startOneDaySongList(Context context, String pubDate) {
        final Intent intent = new Intent(context, OneDaySongListActivity.class);
        intent.putExtra("key_bundle_pub_date", pubDate);
        context.startActivity(intent);
    }

    public static void startAboutActivity(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, AboutActivity.class));
        }
    }

    /**
     * Starts LoginActivity for a result, so the caller's onActivityResult receives requestCode.
     * The bundle is nested whole under "share_data" rather than merged into the extras, and isBind
     * travels as "is_bind".
     */
    public static void startLoginActivity(FragmentActivity activity, int requestCode, boolean isBind, Bundle bundle) {
        if (activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("is_bind", isBind);
            intent.putExtra("share_data", bundle);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Follows the same pattern as startLoginActivity without the bind flag: the nested bundle goes
     * under "share_data" and the result returns with requestCode.
     */
    public static void startShareActivity(FragmentActivity activity, int requestCode, Bundle bundle) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShareActivity.class);
            intent.putExtra("share_data", bundle);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Delegates with an empty string, so FeedbackActivity always receives a non-null "user_info"
     * extra from this path.
     */
    public static void startFeedbackActivity(Context context) {
        if (context != null) {
            startFeedbackActivity(context, "");
        }
    }

    public static void startFeedbackActivity(Context context, String userInfo) {
        if (context != null) {
            Intent intent = new Intent(context, FeedbackActivity.class);
            intent.putExtra("user_info", userInfo);
            context.startActivity(intent);
        }
    }

    public static void startPersonalMHzManageActivity(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, PersonalMHzManageActivity.class));
        }
    }

    /**
     * Delegates to the nine-argument form with isUserMake and isUserShare false and no shared
     * views, so it always takes the plain startActivity path there.
     */
    public static void startProgrammeInfo(Activity activity, boolean fromPlayPage, boolean isFromSearch, int programmeType, SimpleProgramme simpleProgramme, int from) {
        startProgrammeInfo(activity, fromPlayPage, isFromSearch, programmeType, simpleProgramme, false, false, from, null);
    }

    /**
     * Copies the daily entry into a SimpleProgramme before delegating: detailedIntro becomes
     * description, isPublic is forced to true, and id, title, covers, type and creator carry over.
     * dailyProgramme is read before any activity null check, so a null entry throws even when
     * activity is null.
     */
    public static void startProgrammeInfo(Activity activity, boolean fromPlayPage, boolean isFromSearch, int programmeType, RecommendProgrammeEntity.DailyProgramme dailyProgramme, int from) {
        SimpleProgramme simpleProgramme = new SimpleProgramme();
        simpleProgramme.id = dailyProgramme.id;
        simpleProgramme.isPublic = true;
        simpleProgramme.title = dailyProgramme.title;
        simpleProgramme.covers = dailyProgramme.covers;
        simpleProgramme.description = dailyProgramme.detailedIntro;
        simpleProgramme.type = dailyProgramme.type;
        simpleProgramme.creator = dailyProgramme.creator;
        startProgrammeInfo(activity, fromPlayPage, isFromSearch, programmeType, simpleProgramme, false, false, from, null);
    }

    /**
     * Uses the same defaults as the six-argument form but passes shareViews through, so the
     * nine-argument form can run a shared-element transition.
     */
    public static void startProgrammeInfo(Activity activity, boolean fromPlayPage, boolean isFromSearch, int programmeType, SimpleProgramme simpleProgramme, int from, Pair<View, String>[] shareViews) {
        startProgrammeInfo(activity, fromPlayPage, isFromSearch, programmeType, simpleProgramme, false, false, from, shareViews);
    }

    /**
     * Always starts without a transition. The programme is not stored as an object; Gson
     * serialises it to a JSON string under "programme", so ProgrammeInfoActivity must parse it
     * back.
     */
    public static void startProgrammeInfo(Activity activity, boolean fromPlayPage, boolean isFromSearch, int programmeType, SimpleProgramme simpleProgramme, boolean isUserMake, boolean isUserShare, int from) {
        if (activity != null) {
            Intent intent = new Intent(activity, ProgrammeInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", programmeType);
            bundle.putBoolean("has_mini", fromPlayPage);
            bundle.putBoolean("from_search", isFromSearch);
            bundle.putBoolean("is_user_make", isUserMake);
            bundle.putString("programme", new Gson().toJson(simpleProgramme));
            bundle.putBoolean("is_user_share", isUserShare);
            bundle.putInt("from", from);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Its extras match the eight-argument form key for key, so a change to any key or value has to
     * be made in both forms.
     */
    public static void startProgrammeInfo(Activity activity, boolean fromPlayPage, boolean isFromSearch, int programmeType, SimpleProgramme simpleProgramme, boolean isUserMake, boolean isUserShare, int from, Pair<View, String>[] shareViews) {
        if (activity != null) {
            Intent intent = new Intent(activity, ProgrammeInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", programmeType);
            bundle.putBoolean("has_mini", fromPlayPage);
            bundle.putBoolean("from_search", isFromSearch);
            bundle.putBoolean("is_user_make", isUserMake);
            bundle.putString("programme", new Gson().toJson(simpleProgramme));
            bundle.putBoolean("is_user_share", isUserShare);
            bundle.putInt("from", from);
            intent.putExtras(bundle);
            // Scene transitions are used only when views are given and the API level is 16 or
            // higher. For example, a null shareViews array falls through to a plain startActivity.
            // Two pairs on a newer device produce an options bundle that links each view to its
            // transition name.
            if (shareViews != null && Build.VERSION.SDK_INT >= 16) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        activity, shareViews);
                activity.startActivity(intent, options.toBundle());
            } else {
                activity.startActivity(intent);
            }
        }
    }

    public static void startProgrammeUserDailyActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ProgrammeUserDailyActivity.class));
        }
    }

    /**
     * Opens the programme page; position is the header row tapped (0 offline, 1 made, 2 faved).
     */
    public static void startProgrammeActivity(Activity activity, int position) {
        if (activity != null) {
            Intent intent = new Intent(activity, ProgrammeActivity.class);
            intent.putExtra("position", position);
            activity.startActivity(intent);
        }
    }

    public static void startMyOfflineActivity(Activity activity, boolean showExitButton, boolean fromPlayPage) {
        if (activity != null) {
            Intent intent = new Intent(activity, MyOfflineActivity.class);
            // setFlags replaces any earlier flags with FLAG_ACTIVITY_SINGLE_TOP, so if
            // MyOfflineActivity is already on top, that instance gets onNewIntent instead of a new
            // copy being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // "show_exit_button" and "has_mini" are independent booleans taken straight from the
            // arguments.
            intent.putExtra("show_exit_button", showExitButton);
            intent.putExtra("has_mini", fromPlayPage);
            activity.startActivity(intent);
        }
    }

    public static void startMyOfflineSongsActivity(Activity activity, int index) {
        if (activity != null) {
            Intent intent = new Intent(activity, MyOfflineSongsActivity.class);
            intent.putExtra("index", index);
            activity.startActivity(intent);
        }
    }

    public static void startOffliningActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, OffliningActivity.class));
        }
    }

    public static void startAllOfflineSongsActivity(Activity activity, int type) {
        if (activity != null) {
            Intent intent = new Intent(activity, AllOfflineSongsActivity.class);
            intent.putExtra("type", type);
            activity.startActivity(intent);
        }
    }

    public static void startRedHeartDetailActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, RedHeartActivity.class));
        }
    }

    public static void startMyOfflineMHzActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MyOfflineMHzActivity.class));
        }
    }

    public static void startMeActivity(Activity activity, boolean fromPlayPage) {
        if (activity != null) {
            Intent intent = new Intent(activity, MeActivity.class);
            // As in every launcher here with a fromPlayPage parameter, that value travels under
            // the "has_mini" key.
            intent.putExtra("has_mini", fromPlayPage);
            activity.startActivity(intent);
        }
    }

    public static void startMyFavActivity(Activity activity, int index, boolean fromPlayPage) {
        if (activity != null) {
            Intent intent = new Intent(activity, MyFavActivity.class);
            intent.putExtra("index", index);
            intent.putExtra("has_mini", fromPlayPage);
            activity.startActivity(intent);
        }
    }

    public static void startMyLoveArtistActivity(Activity activity, boolean fromPlayPage) {
        if (activity != null) {
            Intent intent = new Intent(activity, MyLoveArtistActivity.class);
            intent.putExtra("has_mini", fromPlayPage);
            activity.startActivity(intent);
        }
    }

    public static void startMyPlayHistoryActivity(Activity activity, boolean fromPlayPage) {
        if (activity != null) {
            Intent intent = new Intent(activity, MyPlayHistoryActivity.class);
            intent.putExtra("has_mini", fromPlayPage);
            activity.startActivity(intent);
        }
    }

    public static void startMyHistoryActivity(Activity activity, boolean fromPlayPage) {
        if (activity != null) {
            Intent intent = new Intent(activity, MyHistoryActivity.class);
            intent.putExtra("has_mini", fromPlayPage);
            activity.startActivity(intent);
        }
    }

    public static void startMyBanSongsActivity(Activity activity, boolean fromPlayPage) {
        if (activity != null) {
            Intent intent = new Intent(activity, MyBanSongsActivity.class);
            intent.putExtra("has_mini", fromPlayPage);
            activity.startActivity(intent);
        }
    }

    /**
     * The from value is not sent to ArtistActivity. It only fills "view_type" in the
     * "artist_detailpage_view" analytics event, which is recorded after the screen is started and
     * only when activity is non-null.
     */
    public static void startArtistActivity(Activity activity, boolean fromPlayPage, String artistId, int from) {
        if (activity != null) {
            Intent intent = new Intent(activity, ArtistActivity.class);
            intent.putExtra("has_mini", fromPlayPage);
            intent.putExtra("artist_id", artistId);
            activity.startActivity(intent);
            JsonObject params = new JsonObject();
            params.addProperty("view_type", from);
            params.addProperty("artist_id", artistId);
            StaticsUtils.recordEvent(activity, "artist_detailpage_view", params);
        }
    }

    /**
     * Follows the same pattern: songId and ssid go to SingleSongActivity, and from plus songId are
     * logged as "song_detailpage_view" after the start.
     */
    public static void startSingleSongActivity(Activity activity, String songId, String ssid, int from) {
        if (activity != null) {
            Intent intent = new Intent(activity, SingleSongActivity.class);
            intent.putExtra("songId", songId);
            intent.putExtra("ssid", ssid);
            activity.startActivity(intent);
            JsonObject params = new JsonObject();
            params.addProperty("view_type", from);
            params.addProperty("song_id", songId);
            StaticsUtils.recordEvent(activity, "song_detailpage_view", params);
        }
    }

    /**
     * The extras reuse the "songId" and "ssid" keys, with albumId stored under "ssid". The
     * "record_page_view" event logs the songId argument as "record_id".
     */
    public static void startAlbumActivity(Activity activity, String songId, String albumId, int from) {
        if (activity != null) {
            Intent intent = new Intent(activity, AlbumActivity.class);
            intent.putExtra("songId", songId);
            intent.putExtra("ssid", albumId);
            activity.startActivity(intent);
            JsonObject params = new JsonObject();
            params.addProperty("view_type", from);
            params.addProperty("record_id", songId);
            StaticsUtils.recordEvent(activity, "record_page_view", params);
        }
    }

    /**
     * This overload passes only the album id, under "key_intent_album", and records no analytics
     * event.
     */
    public static void startAlbumActivity(Activity activity, String albumId, int record_id) {
        if (activity != null) {
            Intent intentAlbum = new Intent(activity, AlbumActivity.class);
            intentAlbum.putExtra("key_intent_album", albumId);
            activity.startActivity(intentAlbum);
        }
    }

    /**
     * AlbumOfflineActivity receives the album id under the plain "id" key.
     */
    public static void startAlbumOfflineActivity(Activity activity, String albumId) {
        if (activity != null) {
            Intent intentAlbum = new Intent(activity, AlbumOfflineActivity.class);
            intentAlbum.putExtra("id", albumId);
            activity.startActivity(intentAlbum);
        }
    }

    public static void startSongRelated(Activity activity, String ssid, String sid) {
        if (activity != null) {
            Intent intent = new Intent(activity, SongRelated.class);
            intent.putExtra("com.talderex.radio.extra_key", ssid);
            intent.putExtra("com.talderex.radio.extra_key_1", sid);
            // ActivityCompat.startActivity carries a custom fade-in/fade-out animation bundle.
            // ssid and sid go under the generic extra key and its "_1" variant, so the argument
            // order decides which key each one lands in.
            ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.fade_in, R.anim.fade_out).toBundle());
        }
    }

    public static void startSearchActivity(Activity activity, int from) {
        if (activity != null) {
            final Intent messageIntent = new Intent(activity, SearchActivity.class);
            messageIntent.putExtra("from", from);
            // Uses the same fade animation as startSongRelated, and from is forwarded under
            // "from".
            ActivityCompat.startActivity(activity, messageIntent, ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.fade_in, R.anim.fade_out).toBundle());
        }
    }

    public static void startGapCodeExchangeActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, WebRegisterActivity.class);
            intent.putExtra("webview_url", "https://accounts.service.example/auth2_redir?url=http://fmservice.example/redeem&apikey=YOUR_API_KEY");
            // The title is loaded from a string resource, so it follows the device language; the
            // address is fixed.
            intent.putExtra("webview_title", context.getString(R.string.gap_exchange_code));
            context.startActivity(intent);
        }
    }
    public static void startSongPromoActivity(Context context, String title, String url) {
        // Does nothing unless url is non-null and non-empty, so an empty promo link starts
        // nothing; title is passed through as given.
        if (context != null && url != null && !url.isEmpty()) {
            Intent i = new Intent(context, WebRegisterActivity.class);
            i.putExtra("webview_url", url);
            i.putExtra("webview_title", title);
            context.startActivity(i);
        }
    }

    public static void startFaqActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, WebRegisterActivity.class);
            // Follows the same fixed-address pattern as the exchange launcher: a constant page
            // plus a localized title under "webview_title".
            intent.putExtra("webview_url", "http://fm.service.example/faq?source=Android&version=6.0.16");
            intent.putExtra("webview_title", context.getString(R.string.faq));
            context.startActivity(intent);
        }
    }

    public static void startRecommendAppActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, WebRegisterActivity.class);
            intent.putExtra("webview_url", "http://mobilestore.service.example/app/android/fm");
            intent.putExtra("webview_title", context.getString(R.string.recommend_app));
            context.startActivity(intent);
        }
    }

    public static void startWebLoginActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, WebRegisterActivity.class);
            intent.putExtra("webview_url", "https://www.service.example/accounts/login");
            intent.putExtra("webview_title", context.getString(R.string.web_login));
            context.startActivity(intent);
        }
    }

    public static void startUnregisterActivity(Context context) {
        // Uses an early return instead of wrapping the body, but behaves like the other
        // null-guarded web launchers.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WebRegisterActivity.class);
        intent.putExtra("webview_url", "https://accounts.service.example/auth2_redir?url=https://www.service.example/accounts/suicide/?ck=sjbU&apikey=YOUR_API_KEY");
        intent.putExtra("webview_title", context.getString(R.string.str_unregister));
        context.startActivity(intent);
    }
    public static void startWebBannerActivity(Context context, String url) {
        Intent i = new Intent(context, WebRegisterActivity.class);
        // Uri.encode percent-encodes the target before it is appended as the url query parameter,
        // so its own '?', '=' and '&' do not split the outer query. For example, "a?b=1&c=2"
        // becomes "a%3Fb%3D1%26c%3D2". The context is not null-checked and no title extra is set.
        i.putExtra("webview_url", "https://fmservice.example/accounts/auth2_redir?url=" + Uri.encode(url) + "&apikey=YOUR_API_KEY");
        context.startActivity(i);
    }

    public static void startWebViewActivity(Context context, String url) {
        if (context != null) {
            // Delegates with redirectToMainActivity true, so this form always sets
            // "webview_redirect_to_main_activity" to true.
            startWebViewActivity(context, url, true);
        }
    }
    /**
     * This overload sets a title but no "webview_redirect_to_main_activity" extra, so
     * WebViewActivity sees whatever it reads for a missing key.
     */
    public static void startWebViewActivity(Context context, String url, String title) {
        if (context != null) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("webview_url", url);
            intent.putExtra("webview_title", title);
            context.startActivity(intent);
        }
    }

    public static void startWebViewQQActivity(Context context, String url) {
        if (context != null) {
            // Sends only the URL to its dedicated web activity, with no title or redirect extra.
            Intent intent = new Intent(context, WebViewQQMusicActivity.class);
            intent.putExtra("webview_url", url);
            context.startActivity(intent);
        }
    }

    public static void startWebViewActivity(Context context, String url, boolean redirectToMainActivity) {
        if (context != null) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("webview_url", url);
            intent.putExtra("webview_redirect_to_main_activity", redirectToMainActivity);
            context.startActivity(intent);
        }
    }

    public static void startGuideActivity(Context context, boolean isFromPlayPage) {
        if (context != null) {
            Intent intent = new Intent(context, GuideActivity.class);
            // Here the play-page flag becomes "show_close_button", not "has_mini" as in the other
            // launchers.
            intent.putExtra("show_close_button", isFromPlayPage);
            context.startActivity(intent);
        }
    }

    /**
     * The context is cast to Activity for overridePendingTransition, so it must be an Activity.
     * The slide-up animations take effect because the call comes right after startActivity, and
     * mode travels under "OFFLINE_SONG_TYPE".
     */
    public static void startOfflineSongDeleteActivity(Context context, int mode) {
        if (context != null){
            Intent intent = new Intent(context, OfflineSongOperateActivity.class);
            intent.putExtra("OFFLINE_SONG_TYPE", mode);
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(R.anim.activity_slide_up_in, R.anim.activity_slide_up_out);
        }
    }

    /**
     * The boolean travels under the generic "com.talderex.radio.extra_key" key.
     */
    public static void startMySpinSdkActivity(Context context, boolean mineSub) {
        if (context != null) {
            Intent intent = new Intent(context, MySpinActivity.class);
            intent.putExtra("com.talderex.radio.extra_key", mineSub);
            context.startActivity(intent);
        }
    }

    public static void quitApp(Context context) {
        if (context != null) {
            // The in-process steps run first: the playback list is reloaded, then any MHz download
            // is stopped. Only after that are the two broadcasts sent, the radio command with
            // extra_cmd "quit" and then the same "quit.app" broadcast that finishAllActivity
            // sends.
            resetToPrivateMHz();
            stopOfflinePersonalMHz();
            Intent intent = new Intent("com.talderex.radio.action.radio_command");
            intent.putExtra("com.talderex.radio.extra_cmd", "quit");
            context.sendBroadcast(intent);
            context.sendBroadcast(new Intent("com.talderex.radio.quit.app"));
        }
    }

    public static void finishAllActivity(Context context) {
        if (context != null) {
            // Sends only the close-all broadcast; unlike quitApp, it leaves playback and downloads
            // untouched.
            context.sendBroadcast(new Intent("com.talderex.radio.quit.app"));
        }
    }

    private static void resetToPrivateMHz() {
        // FMApp.getFMApp() and its playback list manager are dereferenced without checks, so both
        // must already exist when quitApp runs.
        FMApp fmApp = FMApp.getFMApp();
        fmApp.getPlaybackListManager().reload();
    }

    private static void stopOfflinePersonalMHz() {
        FMApp fmApp = FMApp.getFMApp();
        DownloaderManagerMHz mMhzMgr = fmApp.getDownloaderManagerMHz();
        // Stops the downloader only when it exists and reports a download in progress; a null or
        // idle manager is left alone.
        if (mMhzMgr != null && mMhzMgr.isDownloading()) {
            mMhzMgr.stopDownload();
        }
    }

    public static void startDialogActivity() {
        // Needs no caller context because it starts from the application context, and Android
        // requires FLAG_ACTIVITY_NEW_TASK when an activity is started from outside an Activity.
        final Intent intent = new Intent(FMApp.getFMApp().getApplicationContext(), DialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FMApp.getFMApp().getApplicationContext().startActivity(intent);
    }
    public static void startCosmosActivity(Context context, String artistId) {
        final Intent intent = new Intent(context, CosmosActivity.class);
        // setFlags with FLAG_ACTIVITY_NEW_TASK replaces any other flags and lets this run from a
        // non-Activity context; the artist id goes under "extra_key_artist_id".
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_key_artist_id", artistId);
        context.startActivity(intent);
    }
    public static void startMoreChannelsActivity(Context context) {
        final Intent intent = new Intent(context, MoreChannelsActivity.class);
        context.startActivity(intent);
    }

    public static void startUserSongListActivity(Context contextWrapper, String userId, String title) {
        // title and userId go under "key_text_title" and "key_user_id"; the context is used
        // without a null check.
        final Intent intent = new Intent(contextWrapper, UserSongListActivity.class);
        intent.putExtra("key_text_title", title);
        intent.putExtra("key_user_id", userId);
        contextWrapper.startActivity(intent);
    }

    public static void startSongListCategoryActivity(Context contextWrapper) {
        final Intent intent = new Intent(contextWrapper, SongListCategoryActivity.class);
        contextWrapper.startActivity(intent);
    }

    public static void startFeatureGuide(Context contextWrapper) {
        // Opens PlayActivity with "key_bundle_is_show_guide" true; unlike startPlayActivity, it
        // adds no CLEAR_TOP flag and no window animation.
        final Intent intent = new Intent(contextWrapper, PlayActivity.class);
        intent.putExtra("key_bundle_is_show_guide", true);
        contextWrapper.startActivity(intent);
    }

    public static void startRecommendActivity(Context contextWrapper) {
        final Intent intent = new Intent(contextWrapper, RecommendSongListActivity.class);
        contextWrapper.startActivity(intent);
    }

    public static void startTempSongListActivity(Context contextWrapper) {
        final Intent intent = new Intent(contextWrapper, TempSongListActivity.class);
        contextWrapper.startActivity(intent);
    }

    public static void startMakeProgrammertActivity(Context contextWrapper,boolean isEdit,String jsonBean) {
        // Passes an empty list, so "songIdList" is always present and non-null for
        // EditSongListActivity on this path.
        startMakeProgrammertActivity(contextWrapper,isEdit,jsonBean,new ArrayList<String>(0));
    }

    public static void startMakeProgrammertActivity(Context contextWrapper,boolean isEdit,String jsonBean,ArrayList<String> list) {
        final Intent intent = new Intent(contextWrapper, EditSongListActivity.class);
        intent.putExtra("isEdit",isEdit);
        intent.putExtra("jsonBean",jsonBean);
        // putStringArrayListExtra needs an ArrayList<String>, which is why the parameter is typed
        // that concretely rather than as a List.
        intent.putStringArrayListExtra("songIdList",list);
        contextWrapper.startActivity(intent);
    }

    public static void startEditUserInfoActivity(Context context) {
        context.startActivity(new Intent(context,EditUserInfoActivity.class));

    }

    public static void startMyFansActivity(Context context) {
        context.startActivity(new Intent(context,MyFansActivity.class));
    }

    public static void startMakeProgrammertActivity(Context contextWrapper) {
        // This shortcut opens the editor with isEdit false and sends neither "jsonBean" nor
        // "songIdList", unlike the three- and four-argument forms.
        final Intent intent = new Intent(contextWrapper, EditSongListActivity.class);
        intent.putExtra("isEdit", false);
        contextWrapper.startActivity(intent);
    }

    public static void startMakeProgrammertActivityTransition(Context contextWrapper, Pair... pairs) {
        final Intent intent = new Intent(contextWrapper, EditSongListActivity.class);
        intent.putExtra("isEdit", false);
        // Sets the same extras as the shortcut above, but casts the context to Activity to build a
        // scene transition from the pairs; a non-Activity context throws ClassCastException.
        contextWrapper.startActivity(intent,ActivityOptionsCompat.makeSceneTransitionAnimation((Activity)contextWrapper,pairs).toBundle());
    }

    public static void startEditSongListTagActivity(Context contextWrapper,int requestCode) {
        // The following cast to Activity is what lets the result come back through
        // onActivityResult with the given requestCode.
        final Intent intent = new Intent(contextWrapper, EditSongListTagActivity.class);
        ((Activity)contextWrapper).startActivityForResult(intent,requestCode);
    }

    public static void startMySharedSongsActivity(Activity activity, boolean fromPlayPage,SimpleProgramme simpleProgramme) {
        if (activity != null) {
            Intent intent = new Intent(activity, MySharedSongsActivity.class);
            Bundle bundle = new Bundle();
            // Reuses the ProgrammeInfo-style keys with fixed values: type 12, is_user_share true,
            // and from_search and is_user_make false. Unlike startProgrammeInfo, no "from" key is
            // set.
            bundle.putInt("type", 12);
            bundle.putBoolean("has_mini", fromPlayPage);
            bundle.putBoolean("from_search", false);
            bundle.putBoolean("is_user_make", false);
            bundle.putString("programme", new Gson().toJson(simpleProgramme));
            bundle.putBoolean("is_user_share", true);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    public static void startAddSongToSongList(Context contextWrapper, String songListId, ArrayList<String> list) {
        // If no account is logged in, the login dialog is shown and the method returns without
        // starting anything; otherwise the list id and song ids go under "targetSongListId" and
        // "songIdList".
        if (!FMApp.getFMApp().getAccountManager().isLogin()) {
            GuideDialogUtils.showLoginDialog(contextWrapper, 0, false, null);
            return;
        }
        final Intent intent = new Intent(contextWrapper, AddSongsToSongListActivity.class);
        intent.putExtra("targetSongListId",songListId);
        intent.putStringArrayListExtra("songIdList",list);
        contextWrapper.startActivity(intent);
    }

    public static void startSelectSongsActivity(Context contextWrapper,BatchParams batchParams) {
        final Intent intent = new Intent(contextWrapper, SelectSongsActivity.class);
        // BatchParams is put in as an object extra under "batch_params", so the type must be
        // Serializable or Parcelable for this call to compile.
        intent.putExtra("batch_params",batchParams);
        contextWrapper.startActivity(intent);
    }

    public static void startSelectSongsListActivity(Context contextWrapper,BatchParams batchParams) {
        final Intent intent = new Intent(contextWrapper, SelectSongsListActivity.class);
        intent.putExtra("batch_params",batchParams);
        contextWrapper.startActivity(intent);
    }

    public static void startBatchOperateAddActivity(Context contextWrapper,ArrayList<String> list) {
        // Sends an empty programme id. Because the login check sits in the three-argument form,
        // both overloads are gated by it.
        startBatchOperateAddActivity(contextWrapper,"",list);
    }

    public static void startBatchOperateAddActivity(Context contextWrapper, String programmeSid, ArrayList<String> list) {
        if (!FMApp.getFMApp().getAccountManager().isLogin()) {
            GuideDialogUtils.showLoginDialog(contextWrapper, 0, false, null);
            return;
        }
        final Intent intent = new Intent(contextWrapper, BatchOperateAddActivity.class);
        intent.putExtra("targetSongListId",programmeSid);
        intent.putStringArrayListExtra("songIdList",list);
        contextWrapper.startActivity(intent);
    }

    public static void startTimeLineSelectorActivity(Context contextWrapper) {
        final Intent intent = new Intent(contextWrapper, TimeLineSelectorActivity.class);
        contextWrapper.startActivity(intent);
    }

    public static void startEditorHomeActivity(Context context, String user, int source) {
        // Starts the editor page first, then records "editorpage_view" with source boxed as the
        // numeric "view_type"; the context is used without a null check.
        final Intent intent = new Intent(context, EditorHomeActivity.class);
        intent.putExtra("editor_id", user);
        context.startActivity(intent);
        JsonObject object = new JsonObject();
        object.addProperty("view_type", Integer.valueOf(source));
        object.addProperty("editor_id", user);
        StaticsUtils.recordEvent(context, "editorpage_view", object);
    }

    public static void startQQMusicPowerResActivity(Context context,int power) {
        final Intent intent = new Intent(context, QQMusicPowerActivity.class);
        // The int argument is forwarded unchanged under "power_type".
        intent.putExtra("power_type", power);
        context.startActivity(intent);
    }

    public static void startQQMusicPowerConfirmActivity(Context context) {
        final Intent intent = new Intent(context, QQMusicPowerConfirmActivity.class);
        context.startActivity(intent);
    }

    public static void startQQMusicPowerDescActivity(Context context) {
        final Intent intent = new Intent(context, QQMusicPowerDescActivity.class);
        context.startActivity(intent);
    }

    public static void startImportSongListActivity(Context context) {
        final Intent intent = new Intent(context, ImportSongListActivity.class);
        context.startActivity(intent);
    }

    public static void startCreateOutSongListActivity(Context context,String url) {
        final Intent intent = new Intent(context, CreateOutsideSongListActivity.class);
        // The import address travels under "key_bundle_import_url".
        intent.putExtra("key_bundle_import_url",url);
        context.startActivity(intent);
    }

    public static void startTimeLineEditor(Context context) {
        final Intent intent = new Intent(context, TimeLineEditorActivity.class);
        context.startActivity(intent);
    }

    public static void startTimeLine(Context context) {
        final Intent intent = new Intent(context, TimeLineActivity.class);
        context.startActivity(intent);
    }

    public static void startLocalSearchActivity(Context context,int searchType) {
        final Intent intent = new Intent(context, LocalSearchActivity.class);
        // searchType is forwarded unchanged under "SEARCH_TYPE".
        intent.putExtra("SEARCH_TYPE",searchType);
        context.startActivity(intent);
    }

    public static void startDescDetailActivity(Context context,Programme programme) {
        final Intent intent = new Intent(context, ProgrammeDescDetailActivity.class);
        // programme.covers.auto is read directly, so programme and its covers must be non-null.
        // Title, detailed intro, cover and title colour go under four "key_" extras.
        intent.putExtra("key_title",programme.title);
        intent.putExtra("key_desc",programme.detailedIntro);
        intent.putExtra("key_bg",programme.covers.auto);
        intent.putExtra("key_color",programme.titleColor);
        context.startActivity(intent);
    }
    
    public static void startSongGrade(Context context) {
        final Intent intent = new Intent(context, SongGradeActivity.class);
        context.startActivity(intent);
    }
    
    public static void startSongListBatchOperateActivity(Context context,ArrayList<SimpleProgramme> selected,boolean isUserMake) {
        final Intent intent = new Intent(context, SongListBatchOperationActivity.class);
        // putParcelableArrayListExtra requires SimpleProgramme to be Parcelable, so here the
        // selection travels as parcels rather than as the Gson JSON that startProgrammeInfo uses.
        intent.putParcelableArrayListExtra("batch_list",selected);
        intent.putExtra("is_user_make",isUserMake);
        context.startActivity(intent);
    }

    public static void startMyFollowEditor(Context context) {
        final Intent intent = new Intent(context, MyFollowEditorActivity.class);
        context.startActivity(intent);
    }

    public static void startMessageActivity(Context context) {
        context.startActivity(new Intent(context, MessageActivity.class));
    }

    public static void startHotTagActivity(Context context) {
        context.startActivity(new Intent(context, SongListTagActivity.class));
    }
    
    public static void startSongListTagDetailActivity(Context context, SongListTag tag) {
        final Intent intent = new Intent(context, SongListTagDetailActivity.class);
        // The tag object itself goes under "key_tag", not a JSON string.
        intent.putExtra("key_tag",tag);
        context.startActivity(intent);
    }

    public static void startSonglistPlaza(Context context) {
        context.startActivity(new Intent(context, SonglistPlazaActivity.class));
    }

    public static void startActivityByUri(Context context,Uri uri) {
        // This is an implicit intent: action "com.talderex.radio" plus the uri as data is matched
        // against intent filters, and if nothing matches, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(new Intent("com.talderex.radio", uri));
    }

    public static void startEditNickNameActivity(Context context) {
        context.startActivity(new Intent(context, EditNickNameActivity.class));
    }

    public static void startEditAvatarActivity(Context context) {
        context.startActivity(new Intent(context, EditAvatarActivity.class));
    }

    public static void toAccountWebActivity(Bundle b) {
        // Builds an implicit intent for the "web_account" action with the given bundle merged into
        // its extras. CATEGORY_DEFAULT is added because startActivity only matches filters that
        // declare it. FLAG_ACTIVITY_NEW_TASK is set because the start comes from the application
        // object, not an Activity.
        Intent i = new Intent();
        i.putExtras(b);
        i.setAction("com.talderex.radio.web_account");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        FMApp.getFMApp().startActivity(i);
    }
}
