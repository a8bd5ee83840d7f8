/*
 * Hosts a web page in a WebView and lays native album-detail and lyric panels over it. initView
 * builds the WebView, wires the error, retry and back listeners, and starts loadCosmos. Each load
 * hides the page, shows the loading state and arms a 12-second timeout. A ready event from FMBus
 * then reveals the page, while a load error or the timeout shows an error state instead. Other bus
 * events open the album panel or toggle the lyrics, and playback changes reported through the base
 * class are passed to the page through CosmosEventSender. The fragment registers with FMBus in
 * onCreate, and onDestroy unregisters it after blanking and destroying the WebView.
 */
package com.talderex.radio.ui.fragment.main.cosmos;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.album.AlbumParcelable;
import com.talderex.radio.apimodel.song.SongRelateInfo;
import com.talderex.radio.component.LoadingView;
import com.talderex.radio.component.webview.ErrorListener;
import com.talderex.radio.component.webview.MyWebView;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.L;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.talderex.radio.utils.UserAgentUtils;
import com.talderex.radio.utils.cosmos.CosmosEventSender;
import com.talderex.radio.utils.cosmos.CosmosInterface;
import com.talderex.radio.view.lyric.LyricParser;
import com.talderex.radio.view.lyric.LyricView;
import com.talderex.radio.view.lyric.PlayListItem;

import java.util.HashMap;
import java.util.Map;

public class CosmosFragment extends BasePlayFragment implements View.OnClickListener, PanelListener {
    /**
     * Every call to loadCosmos loads this address, sending the account token as a bearer
     * Authorization header.
     */
    public final String DEFAULT_COSMOS = "https://cosmos.radio.example/cosmos/?panels=sidemenu:0|player:0&nofeed=1&leftbtn=back&maxcards=2";
    private String TAG = CosmosFragment.class.getSimpleName();
    private FrameLayout flWebviewContainer;
    private MyWebView mWebView;
    /**
     * Delay in milliseconds before an unready page counts as failed, so 12000 is 12 seconds.
     */
    private final long timeOut = 12000;
    /**
     * The pending timeout task; stopTimeOutRunner sets it back to null.
     */
    private Runnable timeOutRunner;

    private LoadingView loadingView;
    /**
     * prepareLoad sets this to false and webAppReady sets it to true; the timeout task reads it to
     * decide whether to show the error state.
     */
    private boolean isWebReady = false;
    /**
     * Taken from the arguments and used once: webAppReady opens this artist's card and then clears
     * the field, so a later ready event does not open it again.
     */
    private String artistId;
    private CosmosInterface cosmosInterface;
    private Handler mHandler = new Handler();
    private LyricView lyricView;
    /**
     * Stays null until the first seeDetail call inflates the stub; that call also sets the
     * listeners.
     */
    private View viewStubAlbumDetail;
    private final String URL_BLANK = "about:blank";

    public static CosmosFragment newInstance() {
        return new CosmosFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; while registered, bus events reach
        // onEventMainThread.
        FMBus.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cosmos, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        flWebviewContainer = (FrameLayout) view.findViewById(R.id.flWebviewContainer);
        // The WebView is created in code and added to the container with full-size layout params,
        // not inflated from the layout.
        mWebView = new MyWebView(getActivity());
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        mWebView.setErrorListener(new ErrorListener() {
            @Override
            public void handErrorCode(int code) {
                // onDestroy sets mWebView to null, so a callback that arrives after it is ignored
                // here.
                if (mWebView == null) {
                    return;
                }
                mWebView.setVisibility(View.GONE);
                // The timeout must be cancelled. Otherwise, for code -2 the screen would show
                // state 4, and then the pending task (isWebReady still false) would overwrite it
                // with state 3 when the 12 seconds run out.
                stopTimeOutRunner();
                // Code -2 maps to loading state 4; any other code maps to state 3, the same state
                // the timeout uses.
                if (-2 == code) {
                    loadingView.setLoadState(4);
                } else {
                    loadingView.setLoadState(3);
                }
            }
        });
        flWebviewContainer.addView(mWebView);

        lyricView = (LyricView)view. findViewById(R.id.view_lyric);
        lyricView.setSingleTapUpListener(new LyricView.SingleTapUpListener() {
            @Override
            public void onSingleTapUp() {
                // A tap only reaches the lyric view while it is shown, so this takes the hide
                // path, which never reads the null argument.
                showLyric(null);
            }
        });

        artistId = getArguments().getString("extra_key_artist_id");
        loadingView = (LoadingView) view.findViewById(R.id.lv_loading);
        loadingView.setRetryListener(new LoadingView.RetryListener() {
            @Override
            public void doRetry() {
                // Retry repeats the whole load, which re-arms the timeout and adds a fresh
                // JavaScript interface.
                loadCosmos();
            }
        });
        loadingView.setBackListener(new LoadingView.BackListener() {
            @Override
            public void doBack() {
                getActivity().finish();
            }
        });
        loadCosmos();
    }

    private void loadCosmos() {
        prepareLoad();
        // The stored preference defaults to true, so hardware layering is used unless it has been
        // turned off.
        if (getHardware()) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // A new interface object is made on each load and exposed to the page under its NAME.
        cosmosInterface = new CosmosInterface(getActivity());
        mWebView.addJavascriptInterface(cosmosInterface, cosmosInterface.NAME);
        CosmosEventSender.getInstance().registerWebView(mWebView, new Handler());
        String userAgent = UserAgentUtils.generateUserAgent();
        WebSettings settings = mWebView.getSettings();
        settings.setUserAgentString(userAgent);
        // Cookie syncing is set up before the page request so that cookies set by the page are
        // persisted.
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().startSync();
        Map<String, String> map = new HashMap<String,String>();
        map.put("Authorization", String.format("Bearer %s", FMApp.getFMApp().getAccountManager().getToken()));
        mWebView.loadUrl(DEFAULT_COSMOS, map);
    }

    private boolean getHardware() {
        return SharedPreferenceUtils.getBoolean(FMApp.getFMApp(), "PREFERENCE_KEY_HARDWARE", true);
    }

    /**
     * Runs before every loadUrl, so each attempt starts hidden, in loading state 1, not ready, and
     * with one timeout pending.
     */
    private void prepareLoad() {
        mWebView.setVisibility(View.GONE);
        setTimeOut();
        loadingView.setLoadState(1);
        isWebReady = false;
    }

    private void setTimeOut() {
        // Cancels a timeout left from an earlier attempt. For example, on a retry at 5 seconds,
        // only the new 12-second timer can fire.
        if (timeOutRunner != null) {
            stopTimeOutRunner();
        }
        timeOutRunner = new Runnable() {
            @Override
            public void run() {
                // If the ready event has not arrived, the page stays hidden and state 3 is shown;
                // the null check skips this once onDestroy has dropped the view.
                if (!isWebReady && mWebView != null) {
                    mWebView.setVisibility(View.GONE);
                    loadingView.setLoadState(3);
                }
            }
        };
        mHandler.postDelayed(timeOutRunner, timeOut);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The page is swapped for a blank one before the view is destroyed. The reference is then
        // nulled, and the error listener and timeout task check for that null.
        mWebView.loadUrl(URL_BLANK);
        mWebView.destroy();
        mWebView = null;
        FMBus.getInstance().unregister(this);
    }

    private void stopTimeOutRunner() {
        // The field is cleared so that setTimeOut can tell whether a timer is still pending.
        mHandler.removeCallbacks(timeOutRunner);
        timeOutRunner = null;
    }

    @Override
    public void updateMeta(String title, String artist, String albumTitle, boolean isFavorite, boolean isCollected) {
        // The page is told about the new song before the base class updates its own metadata.
        notifyCosmosToUpdate();
        L.e(TAG, "updateMeta====>notifyCosmosToUpdate");
        super.updateMeta(title, artist, albumTitle, isFavorite, isCollected);
    }

    @Override
    public void updateState(boolean isPlaying) {
        super.updateState(isPlaying);
        // The page receives the play/pause status after the base class has handled it.
        CosmosEventSender.getInstance().sendSongStatusToCosmos();
    }

    private void webAppReady() {
        // Loading state 2 hides the loader once the page reports that it is ready.
        loadingView.setLoadState(2);
        isWebReady = true;
        mWebView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(artistId)) {
            CosmosEventSender.getInstance().showCardArtist(artistId);
            artistId = null;
        }
    }

    private void notifyCosmosToUpdate() {
        CosmosEventSender.getInstance().sendSongStatusToCosmos();
    }

    private void seeDetail(AlbumParcelable albumParcelable) {

        // The stub is inflated and its listeners set only on the first call. The fields are
        // filled on every call.
        if(null==viewStubAlbumDetail){
            // The stub is looked up in the activity's view tree, not in this fragment's layout.
            viewStubAlbumDetail = ((ViewStub)getActivity().findViewById(R.id.viewStubAlbumDetail)).inflate();
            final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new MyOnGestureListener());
            View mainView =  ((ScrollView)viewStubAlbumDetail.findViewById(R.id.svContainer)).getChildAt(0);
            mainView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch on the scroll content goes to the detector, and returning true
                    // consumes it; a confirmed single tap hides the panel through
                    // MyOnGestureListener.
                    mGestureDetector.onTouchEvent(event);
                    return true;
                }
            });

            viewStubAlbumDetail.findViewById(R.id.llHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewStubAlbumDetail.setVisibility(View.GONE);
                }
            });
            ((ImageView)viewStubAlbumDetail.findViewById(R.id.ivClose)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewStubAlbumDetail.setVisibility(View.GONE);
                }
            });
            // The first call fades the panel in here, so the visibility check at the end finds it
            // visible and skips a second fade.
            showWithAlphaAnimation();
        }
            TextView title = (TextView) viewStubAlbumDetail.findViewById(R.id.tvTitle);
            String titleString = albumParcelable.title;
            // An empty title leaves the previous album's title in place, while the type, publisher
            // and intro rows are hidden when their values are empty.
            if(titleString!=null && !titleString.isEmpty()){
                title.setText(titleString);
            }
            LinearLayout llAlbumType = (LinearLayout) viewStubAlbumDetail.findViewById(R.id.llAlbumType);
            TextView tvAlbumType = (TextView) viewStubAlbumDetail.findViewById(R.id.tvAlbumType);
            String type = albumParcelable.releaseType;
            if(type != null && !type.isEmpty()) {
                tvAlbumType.setText(type);
                llAlbumType.setVisibility(View.VISIBLE);
            }else{
                llAlbumType.setVisibility(View.GONE);
            }
            LinearLayout llAlbumCompany = (LinearLayout) viewStubAlbumDetail.findViewById(R.id.llAlbumCompany);
            TextView tvAlbumCompany = (TextView) viewStubAlbumDetail.findViewById(R.id.tvAlbumCompany);
            String company = albumParcelable.publisher;
            if(company != null && !company.isEmpty()) {
                tvAlbumCompany.setText(company);
                llAlbumCompany.setVisibility(View.VISIBLE);

            }else{
                llAlbumCompany.setVisibility(View.GONE);
            }
            LinearLayout llAlbumIntro = (LinearLayout) viewStubAlbumDetail.findViewById(R.id.llAlbumIntro);
            TextView tvAlbumIntro = (TextView) viewStubAlbumDetail.findViewById(R.id.tvAlbumIntro);
            final String intro = albumParcelable.intro;
            if(intro != null && !intro.isEmpty()) {
                tvAlbumIntro.setText(intro);
                llAlbumIntro.setVisibility(View.VISIBLE);
            }else{
                llAlbumIntro.setVisibility(View.GONE);
            }

        // On later calls, a panel that was closed fades in again; a panel that is already open
        // only has its fields updated.
        if(viewStubAlbumDetail.getVisibility() != View.VISIBLE){
            showWithAlphaAnimation();
        }
    }

    private void showWithAlphaAnimation() {
        // A 300 ms fade from fully transparent to opaque with deceleration, attached with
        // setAnimation so that it plays when the view becomes visible.
        Animation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.setDuration(300);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(alphaAnim);
        viewStubAlbumDetail.setAnimation(set);
        viewStubAlbumDetail.setVisibility(View.VISIBLE);
    }

    private void showLyric(SongRelateInfo songRelateInfo) {
        // Toggles the panel. If it is hidden, it fades from 0.2 to 1 with show true; if it is
        // shown, it fades from 1 to 0.2 and is then removed.
        if(!lyricView.isShown()) {
            ImageUtils.startAlphaAnimation(lyricView, 0.2f, 1f, getResources().getInteger(android.R.integer.config_shortAnimTime), new LyricAnimatorAdapter(true, songRelateInfo));
        }else {
            ImageUtils.startAlphaAnimation(lyricView, 1f,0.2f, getResources().getInteger(android.R.integer.config_shortAnimTime), new LyricAnimatorAdapter(false, songRelateInfo));
        }
    }

    private class LyricAnimatorAdapter extends AnimatorListenerAdapter {
        private final boolean show;
        private SongRelateInfo songRelateInfo;
        public LyricAnimatorAdapter(boolean show, SongRelateInfo songRelateInfo) {
            this.show = show;
            this.songRelateInfo = songRelateInfo;
        }
        @Override
        public void onAnimationStart(Animator animation) {
            // The view must be visible when the fade-in starts, or the animation would play on a
            // hidden view.
            if(show) {
                lyricView.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            if(show) {
                // The lyrics are filled in only after the fade-in ends.
                updateLyric(songRelateInfo);
            }else {
                // Alpha is reset from 0.2 to 1 so the hidden view does not keep the faded value.
                lyricView.setAlpha(1f);
                lyricView.setVisibility(View.GONE);
            }
        }
    }

    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            viewStubAlbumDetail.setVisibility(View.GONE);
            return false;
        }
    }

    private void updateLyric(SongRelateInfo songRelateInfo) {
        String sid = songRelateInfo.getSid();
        String albumId = songRelateInfo.getSsid();
        String lyricStr = songRelateInfo.getLyric();
        String songName = songRelateInfo.getTitle();
        long duration = songRelateInfo.getLength();

        // If the song id, album id or lyric text is missing, the view is left unchanged.
        if (sid == null || albumId == null|| lyricStr == null) {
            return;
        }
        // A detached fragment cannot parse into the view safely, so it only marks the view Failed.
        if (isAdded()) {
            lyricView.setLoadingState(LyricView.LoadingState.Success);
            PlayListItem item = new PlayListItem(songName, duration, false);
            LyricParser parser = new LyricParser(lyricStr, item);
            lyricView.setLyric(parser, sid, albumId, 0, 1);
            lyricView.invalidate();
        } else {
            lyricView.setLoadingState(LyricView.LoadingState.Failed);
        }
    }

    /**
     * Dispatches bus events by id: ready, album info and lyrics. Any other id is ignored.
     */
    public void onEventMainThread(FMBus.BusEvent busEvent) {
        switch (busEvent.eventId) {
            case FMBus.BUS_ID_WEB_APP_READY:
                webAppReady();
                break;
            case FMBus.BUS_ID_SHOW_ALBUM_INFO:
                Bundle data = busEvent.data;
                // The album info is read from the event bundle under this key and passed straight
                // to seeDetail.
                AlbumParcelable albumParcelable = data.getParcelable("bus_key_album");
                seeDetail(albumParcelable);
                break;
            case FMBus.BUS_ID_SHOW_LYRIC:
                data = busEvent.data;
                SongRelateInfo songRelateInfo = data.getParcelable("bus_key_song_relate_info");
                showLyric(songRelateInfo);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public boolean backPressed() {
        // Returns true when the back press closed the shown lyrics. It returns false otherwise,
        // including when only the album panel is open, so the caller handles the back press.
        if(lyricView!=null && lyricView.isShown()) {
            showLyric(null);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPanelCollapsed() {

    }

    @Override
    public void onPanelExpanded() {

    }
}
