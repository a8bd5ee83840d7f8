/*
 * Runs the player screen. It builds a phone or tablet layout from the screen size, wires the
 * buttons, a channel switcher and a flipping cover gallery, and passes user actions to
 * RadioService as numeric commands. The service reports back through broadcasts. State broadcasts
 * are posted to the main handler and drawn by updateUI, while progress broadcasts feed
 * QualityManager statistics, whose callback may step the bitrate down or up. The receiver is
 * registered in onResume and unregistered in onPause, so states arrive only while the screen is in
 * front. lastRadioState holds the last drawn state, and several click handlers do nothing until it
 * is set.
 */
package com.talderex.radio.app;

import com.talderex.radio.model.UserProType;
import com.talderex.radio.model.QualityType;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.RadioApp;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mobclick.android.MobclickAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import fm.douban.Consts;
import fm.douban.FmApp;
import fm.douban.controller.ChannelManager;
import fm.douban.controller.QualityManager;
import fm.douban.controller.RadioManager;
import com.talderex.radio.model.Channel;
import com.talderex.radio.model.FMSharedPreferences;
import fm.douban.model.Token;
import fm.douban.service.RadioService;
import fm.douban.service.RadioState;
import com.talderex.radio.util.BitmapUtils;
import com.talderex.radio.util.DBLog;
import com.talderex.radio.util.Utils;
import fm.douban.view.ChannelSwitcher;
import fm.douban.view.FlipGallery;
import fm.douban.view.GalleryAdapter;
import fm.douban.view.ScrollTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioActivity extends FMActivity implements View.OnClickListener,
        View.OnTouchListener {

    private static final String TAG = "RadioActivity";
    /**
     * Message codes for switchHandler, which handles deferred channel switches and song skips.
     */
    private static final int HANDLER_MSG_SWITCH_CHANNEL = 2222;
    private static final int HANDLER_MSG_SWITCH_SONG = 3333;
    /**
     * One-time tip flags: each defaults to true and is set to false once its tip has been shown.
     */
    private static final String SETTING_USER_LIKE = "user_like";
    private static final String SETTING_USER_HATE = "user_hate";
    private static final String SETTING_ANONYMOUS_LIKE = "anonymous_like";
    /**
     * Defaults to true, so the first launch shows the top menu and hides it after 10 s; later
     * launches start with the menu gone.
     */
    private static final String SETTING_AUTO_HIDE_TOP_MENU = "auto_hide_top_menu";
    /**
     * Message codes for handler: the once-a-second elapsed-time loop (start, tick, end), menu
     * hiding and state drawing.
     */
    private static final int MSG_UPDATE_SONG_TIME = 4001;
    private static final int MSG_UPDATE_SONG_TIME_START = 4002;
    private static final int MSG_UPDATE_SONG_TIME_END = 4003;
    private static final int MSG_HIDE_TOP_MENU = 4004;
    private static final int MSG_UPDATE_UI = 4005;
    private static final int MSG_UPDATE_SONG_BUFFER = 4006;

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_GUIDANCE = 11;

    /*
     * 当前播放 state
     */
    private RadioState lastRadioState;
    /**
     * True while the elapsed-time loop runs; it keeps updateUI from starting a second loop and is
     * cleared by MSG_UPDATE_SONG_TIME_END.
     */
    private boolean updateCurtimeStarted = false;
    /**
     * True until the first song is shown. That first song keeps the service's play position
     * instead of 0, and the cover spinner is shown on resume only while this holds.
     */
    private boolean firstLoadingUI = true;
    /**
     * Last start value already forwarded to the service, so resuming with the same intent does not
     * send it again.
     */
    private String shareStart = "";
    /**
     * Copy of the openlog preference, re-read on each resume; it enables the statistics text and
     * the quality-change toasts.
     */
    private Boolean isOpenLog = false;

    /**
     * Created once in makeReceiver; registered in each onResume and unregistered in each onPause.
     */
    private BroadcastReceiver receiver;
    private ChannelManager cm;
    private RadioManager rm;
    /**
     * Channel now shown; replaced by each drawn state's channel and saved through the channel
     * manager in onPause.
     */
    private Channel channel;
    private RadioApp app;

    private TextView offlineStatus;
    private TextView channelTitle;
    private ScrollTextView songName;
    private TextView curTime;
    private ImageButton likeButton;
    private ImageButton hateButton;
    private ImageButton skipButton;

    private FlipGallery songGallery;
    private ImageView songPicture;
    /**
     * Spinner over the cover, made visible while a new song or picture is loading and hidden by
     * hideProgress.
     */
    private ProgressBar pictureProgress;

    /**
     * songLoading stays true until an operable, playing state arrives. picLoading stays true from
     * switchToNewSong until the image finishes, fails or is cancelled. hideProgress keeps the
     * gallery loading while either is true.
     */
    private boolean songLoading;
    private boolean picLoading;

    private ChannelSwitcher switcher;
    /**
     * Channel list given to the switcher: the public list for a public channel, otherwise the
     * private list.
     */
    private Channel[] channels;

    /**
     * Overlay and resume image shown by pauseUI and hidden by resumeUI.
     */
    private View maskPauseOverlay;
    private ImageView maskPauseResumeAnim;

    /**
     * Container whose clickability is set by the pause, resume, clear and animation paths.
     */
    private ViewGroup coverItem;

    /**
     * isXH is set only for xhigh density; isHD selects the tablet layout in initPlayer.
     */
    private boolean isXH;
    private boolean isHD;
    private QualityManager qm;
    /**
     * 用于进行播放统计，用于调试
     */
    private TextView progressTitle;
    /**
     * Elapsed milliseconds of the current song, refreshed from the app every second while the loop
     * runs.
     */
    private int playPosition;
    private FMSharedPreferences fmsp;

    private Animation showMenuAnimation;
    private Animation hideMenuAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        MobclickAgent.update(this);
        app = (RadioApp) getApplication();
        qm = app.getQualityManager();
        rm = FmApp.getRadioManager(this);
        rm.checkedToken = false;
        fmsp = rm.getSharedPreferences();
        cm = rm.getChannelManager();
        // Order matters: the start value reaches the API first, the receiver exists before
        // onResume registers it, and initPlayer assigns the views that later updates and the user
        // check's dialog rely on.
        receiverIntent();
        makeReceiver();
        initPlayer();
        checkUser();
    }
    
    /**
     * 设置分享进来的统计信息
     */
    private void receiverIntent(){
    	// Passes a start query parameter of the launching URI, e.g. one ending in ?start=abc, to
    	// the API; an intent without data or without that parameter changes nothing.
    	Intent intent = getIntent();
    	if(intent != null && intent.getData() != null && intent.getData().getQueryParameter("start") != null){
    		String start = intent.getData().getQueryParameter("start");
    		rm.getApi().setLaunchStart(start);
    	}
    }

    /**
     * Reads the service's progress bundle and hands it to QualityManager, which may call
     * qualityControllerCallback to change the bitrate; with logging on, it also prints the
     * figures.
     */
    private void updateProgressUI(Intent intent) {
        Bundle bundle = intent.getBundleExtra("radio_progress");
        int download_percent = bundle.getInt("radio_percent");
        int position = bundle.getInt("radio_position");
        int total_size = bundle.getInt("radio_total_size");
        String url = bundle.getString("radio_url");
        // Turns the percent into a fraction: 45 becomes 0.45, so with total_size 4000000 the byte
        // figure below shows (int)(4000000 * 0.45) = 1800000.
        double precent = (double) download_percent / 100;
        qm.playStatistics(position, download_percent, url, total_size,
                qualityControllerCallback);
        if (isOpenLog) {
            progressTitle.setText("用户状态:" + qm.getUserProType().toString()
                    + " 当前码率:" + qm.getQualityType().toString() + "歌曲码率:"
                    + Utils.getSongQuality(url) + "kbps\n" + "下载进度:[%"
                    + download_percent + "] 字节:["
                    + (int) (total_size * precent) + "] \n播放位置:[" + position
                    + "] 总大小:[" + total_size + "]");
        }
    }

    /**
     * Queries user info only when logged in; the reply sets the pro type in QualityManager and may
     * show a one-time expiry dialog.
     */
    private void checkUser() {
        if (Token.isLogin(rm)) {
            rm.getApi().getUserInfo(new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(String content) {
                    try {
                        // An empty or null reply leaves the pro type and flags unchanged.
                        if (content == null || content.equals(""))
                            return;
                        JSONObject json = new JSONObject(content);
                        // The stored icon is replaced only when the reply has an icon field.
                        if (json.has("icon")) {
                            FmApp.user_icon = json.optString("icon",
                                    FmApp.user_icon);
                        }
                        // A missing status defaults to n, which falls into the last branch.
                        String pro = json.optString("pro_status", "n");
                        // Status s stores the expiry date and re-arms the expiry notice, so a
                        // later lapse is reported again.
                        if (pro.trim().equalsIgnoreCase("s")) {
                            qm.setUserProType(UserProType.PRO_SERVING);
                            String expired = json.optString("pro_expire_date",
                                    "");
                            qm.setExpiredTime(expired);
                            fmsp.putBoolean("report_pro_expired", false);
                        } else if (pro.trim().equalsIgnoreCase("e")) {
                            qm.setUserProType(UserProType.PRO_EXPIRED);
                            if (!fmsp.getBoolean("report_pro_expired", false)) {
                                Utils.showDialog(RadioActivity.this,
                                        R.string.pro_expired);
                                fmsp.putBoolean("report_pro_expired", true);
                            }
                        } else {
                            qm.setUserProType(UserProType.PRO_EXPIRED);
                            fmsp.putBoolean("report_pro_expired", false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(content);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Builds the screen once. It picks a layout from the screen size, looks up the views, attaches
     * listeners and fills the switcher with the last channel's group, so it must run before any
     * state is drawn.
     */
    private void initPlayer() {
        channel = cm.getLastChannel();
        DBLog.e("Channel", "get channel" + channel.name);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Takes the longer side as height and the shorter as width, so the checks below do not
        // depend on orientation: a 1280x800 landscape screen still gives height 1280 and width
        // 800.
        int screenHeight = Math.max(dm.heightPixels, dm.widthPixels);
        int screenWidth = Math.min(dm.heightPixels, dm.widthPixels);
        DBLog.e(TAG, "Resolution :" + screenHeight + "x" + screenWidth);
        DBLog.e(TAG, "Dpi :" + dm.xdpi + "x" + dm.ydpi);
        // Only xhigh density sets isXH; other densities just log.
        isXH = false;
        switch (dm.densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
            DBLog.e(TAG, "low");
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            DBLog.e(TAG, "m");
            break;
        case DisplayMetrics.DENSITY_TV:
            DBLog.e(TAG, "tv");
            break;
        case DisplayMetrics.DENSITY_HIGH:
            DBLog.e(TAG, "h");
            break;
        case DisplayMetrics.DENSITY_XHIGH:
            DBLog.e(TAG, "xh");
            isXH = true;
            break;
        }

        // The tablet layout needs at least 1024x800, except that an exactly 800-wide screen with
        // horizontal dpi above 280 stays on the phone layout. For example, 1280x800 at 320 dpi
        // gets the phone layout and 1280x800 at 213 dpi gets the pad layout.
        if (screenHeight >= 1024 && screenWidth >= 800) {
            isHD = screenWidth == 800 && dm.xdpi > 280 ? false : true;
        }

        if (isHD) {
            setContentView(R.layout.act_player_pad);
        } else {
            setContentView(R.layout.act_player);
        }
        progressTitle = (TextView) findViewById(R.id.progressTitle);
        // Touches anywhere on the player reach onTouch, which closes the top menu when the touch
        // falls outside it.
        View p = (View) findViewById(R.id.Player);
        p.setOnTouchListener(this);
        pictureProgress = (ProgressBar) findViewById(R.id.pictureProgress);
        if (dm.densityDpi == DisplayMetrics.DENSITY_LOW) {
            pictureProgress.setPadding(0, 0, 0, 0);
        }

        channelTitle = (TextView) findViewById(R.id.channelTitle);
        channelTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DBLog.e(TAG, "channelTitle menu");
                openOptionsMenu();
            }
        });

        // A public channel gets the public list and caption; otherwise the private list is used,
        // titled with the token's name, or left empty without a token.
        if (channel.isPublic()) {
            channels = cm.getPublicChannels();
            channelTitle.setText(R.string.public_channel_title);
        } else {
            channels = cm.getPrivateChannels();
            Token token = Token.get(this.rm);
            channelTitle.setText(token != null ? token.name : "");
        }

        switcher = (ChannelSwitcher) findViewById(R.id.channelSwitcher);
        // Shows 5 channel slots on screens wider than 800 px, otherwise 3.
        switcher.init(channel, screenWidth > 800 ? 5 : 3, channels,
                new ChannelSwitcher.SwitcherListener() {
                    @Override
                    public void onChangeChannle(Channel toChannel,
                            Boolean delay) {
                        // Clears the UI at once but delays the switch by 2 s, and each new change
                        // removes the pending one. Swiping quickly through three channels
                        // therefore switches only to the last.
                        clearUI();
                        Message msg = Message.obtain();
                        msg.obj = toChannel;
                        msg.what = HANDLER_MSG_SWITCH_CHANNEL;
                        switchHandler.removeMessages(HANDLER_MSG_SWITCH_CHANNEL);
                        switchHandler.sendMessageDelayed(msg, 2000);
                    }
                });
        offlineStatus = (TextView) findViewById(R.id.offlineStatus);
        offlineStatus.setVisibility(View.INVISIBLE);

        songName = (ScrollTextView) findViewById(R.id.songName);
        songName.setRndDuration(20000);
        curTime = (TextView) findViewById(R.id.curTime);

        likeButton = (ImageButton) findViewById(R.id.likeButton);
        // The buttons start disabled; resumeUI or updateButtonState enables them once a state
        // arrives.
        likeButton.setEnabled(false);
        likeButton.setImageResource(R.drawable.like_button);
        likeButton.setOnClickListener(this);

        hateButton = (ImageButton) findViewById(R.id.hateButton);
        hateButton.setEnabled(false);
        hateButton.setImageResource(R.drawable.trash_button);
        hateButton.setOnClickListener(this);

        skipButton = (ImageButton) findViewById(R.id.skipButton);
        skipButton.setEnabled(false);
        skipButton.setImageResource(R.drawable.skip_button);
        skipButton.setOnClickListener(this);

        songGallery = (FlipGallery) findViewById(R.id.songPicture);
        ImageView nextSongView = (ImageView) findViewById(R.id.nextSongView);
        songGallery.setBackView(nextSongView);
        songGallery.setFadeInAnimate(false);
        songGallery.setFlip(true);
        if (songGallery != null) {
            // On xhigh screens shorter than 1000 px the cover is fixed at 490x490 px.
            if (isXH && screenHeight < 1000) {
                ViewGroup.LayoutParams songp = songGallery.getLayoutParams();
                songp.width = 490;
                songp.height = 490;
                songGallery.setLayoutParams(songp);
            }
            GalleryAdapter adapter = new GalleryAdapter(this, true);
            if (dm.densityDpi == DisplayMetrics.DENSITY_LOW) {
                adapter = new GalleryAdapter(this, false);
            }
            adapter.createImages(songGallery.getLayoutParams());
            // Item 0 is the cover view that loadPicture, setDefaultCover and the skip paths draw
            // into.
            songPicture = adapter.getItem(0);
            songGallery.setAdapter(adapter);
            songGallery.setMyCallBack(new FlipGallery.MyCallBack() {
                @Override
                public String loadPreImg() {
                    return null;
                }

                // Called when the gallery flips: it blanks the cover and asks switchHandler to
                // skip, the same path the skip button takes.
                @Override
                public void setPicLoading() {
                    DBLog.d(TAG, "gallery_next_song");
                    songPicture.setImageBitmap(null);
                    switchHandler
                            .sendEmptyMessage(HANDLER_MSG_SWITCH_SONG);
                }

                @Override
                public String loadNextImg() {
                    return null;
                }

                @Override
                public void endPicLoading() {
                }
            });
            songGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Only the first item reacts, and only while a state exists and is not paused.
                    if (position == 0) {
                        DBLog.d(TAG, "coverItem click");
                        if (lastRadioState != null && lastRadioState.isPaused == false) {
                            RadioService.sendCommand(RadioActivity.this, 2);
                        }
                    }
                }
            });
            RelativeLayout songMask = (RelativeLayout) findViewById(R.id.songMask);
            ViewGroup.LayoutParams lp = songMask.getLayoutParams();
            if (dm.densityDpi == DisplayMetrics.DENSITY_LOW) {
                nextSongView.setLayoutParams(lp);
            } else {
                // Sizes the mask to the image. If the image were 400 px wide with side padding 10
                // and top padding 20, the mask and back view would be 380 wide and 400 high.
                lp.width = adapter.getImgWidth()
                        - GalleryAdapter.IMG_PADDING_SIDE * 2;
                lp.height = lp.width + GalleryAdapter.IMG_PADDING;
                songMask.setLayoutParams(lp);
                nextSongView.setLayoutParams(lp);
                songMask.setPadding(0, GalleryAdapter.IMG_PADDING, 0, 0);
                nextSongView.setPadding(0, GalleryAdapter.IMG_PADDING, 0, 0);
            }
        }
        maskPauseOverlay = findViewById(R.id.maskPauseOverlay);

        maskPauseResumeAnim = (ImageView) findViewById(R.id.maskPauseResumeAnim);
        if (dm.densityDpi == DisplayMetrics.DENSITY_LOW) {
            maskPauseResumeAnim.setPadding(0, 0, 0, 0);
        }
        maskPauseResumeAnim.setImageResource(R.drawable.resume);
        maskPauseResumeAnim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume image acts only while the last state is paused.
                if (lastRadioState != null && lastRadioState.isPaused == true) {
                    RadioService.sendCommand(RadioActivity.this, 1);
                }
            }
        });

        coverItem = (ViewGroup) findViewById(R.id.coverItem);
        channelButton = (ImageView) findViewById(R.id.channelButton);
        menuButton = findViewById(R.id.settingButton);
        menuList = findViewById(android.R.id.icon2);
        // On first launch the menu is hidden after 10 s via MSG_HIDE_TOP_MENU and the flag is
        // cleared; on later launches the menu starts gone.
        if (fmsp.getBoolean(SETTING_AUTO_HIDE_TOP_MENU, true)) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_TOP_MENU, 10000);
            fmsp.putBoolean(SETTING_AUTO_HIDE_TOP_MENU, false);
        } else {
            menuList.setVisibility(View.GONE);
        }

        settingButton = findViewById(android.R.id.text1);
        quitButton = findViewById(android.R.id.text2);
        shareButton = (ImageView) findViewById(R.id.shareButton);

        channelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the first state arrives, because the selector needs the current
                // channel id; the choice comes back in onActivityResult as request 1003.
                if (lastRadioState == null) {
                    return;
                }
                Intent i = new Intent(RadioActivity.this, ChannelSelector.class);
                i.putExtra("channel_now", lastRadioState.channelId);
                startActivityForResult(i, 1003);
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuList.isShown()) {
                    hideTopMenu();
                } else {
                    showTopMenu();
                }
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBLog.e(TAG, "SETTING");
                Intent in = new Intent(RadioActivity.this, SettingActivity.class);
                in.putExtra(Consts.INTENT_RADIO_STATE, lastRadioState);
                startActivity(in);
            }
        });
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBLog.e(TAG, "QUIT");
                // Sends command 3 to the service before closing, as the Quit menu item does.
                RadioService.sendCommand(RadioActivity.this, 3);
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a current song whose id does not start with d.
                if (lastRadioState != null && lastRadioState.song != null
                        && !lastRadioState.song.song_id.startsWith("d")) {
                    Intent it = new Intent(RadioActivity.this,
                            ShareActivity.class);
                    it.putExtra("state", lastRadioState);
                    startActivity(it);
                }
            }
        });

        // Optional backdrop. Any non-null tag under R.string.about makes the shared displayer blur
        // images shown in it, so the tag only marks the view.
        background = (ImageView) findViewById(R.id.player_background);
        if (background != null) {
            String t = "";
            background.setTag(R.string.about, t);
            background.setImageResource(R.drawable.no_cover);
        }
        findViewById(R.id.radio_bubbler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent it = new Intent();
                it.setClass(RadioActivity.this,BubblerActivity.class);
                it.putExtra(Consts.INTENT_RADIO_STATE, lastRadioState);
                RadioActivity.this.startActivity(it);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DBLog.d(TAG, "onNewIntent");
        // Stores the new intent so the getIntent calls in onResume see its start_url and start
        // value.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        DBLog.e(TAG, "onResume");
        MobclickAgent.onResume(this);
        showGuidance();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Consts.INTENT_RADIO_STATE);
        filter.addAction(Consts.INTENT_RADIO_PROGRESS);
        registerReceiver(receiver, filter);
        // The spinner is shown on resume only before the first song has been displayed.
        if (firstLoadingUI)
            pictureProgress.setVisibility(View.VISIBLE);
        isOpenLog = fmsp.getBoolean("openlog", false);
        if (isOpenLog) {
            progressTitle.setVisibility(View.VISIBLE);
        } else {
            progressTitle.setVisibility(View.GONE);
        }

        findViewById(R.id.radio_bubbler).setVisibility(fmsp.getBoolean("bubbler", false)?View.VISIBLE:View.GONE);

        // start_url may be null; the service is started either way and then sent command 8.
        Intent currentIntent = getIntent();
        String uri = null;
        if (currentIntent != null) {
            DBLog.e(TAG, "intent not null");
            uri = currentIntent.getStringExtra("start_url");
            if (uri == null) {
                DBLog.d(TAG, "start url null");
            }
        }
        RadioService.start(this, uri);
        RadioService.sendCommand(this, 8);
        // Each distinct non-empty start value is forwarded once, with command 15; resuming with
        // the same intent does not resend it.
        if( getIntent().getData() != null){
	    	String s = getIntent().getData().getQueryParameter("start");
	    	if(s != null && !s.equals("") && !s.equals(shareStart)){
	            	shareStart = s;
	    		RadioService.sendPlayStartCommand(this, 15,shareStart);
	    	}
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DBLog.e(TAG, "onPause");
        MobclickAgent.onPause(this);
        // Closes an open top menu before the screen goes to the background.
        if (menuList != null && menuList.isShown()) {
            hideTopMenu();
        }
        cm.saveLastChannelId(this.channel.channel_id);
        DBLog.d("Logout", "save channel_id = " + this.channel.channel_id);
        // The receiver is registered again on each resume, so it is unregistered on each pause.
        if(receiver != null)
        	unregisterReceiver(receiver);
        // Cancelling runs the guidance dialog's cancel listener, which clears new_user_guidance,
        // so leaving the screen also ends the guidance.
        if(dialog != null)
        	dialog.cancel();
    }

    @Override
    public void onDestroy() {
        DBLog.e(TAG, "onDestroy");
        receiver = null;
        /*
         * 在此发送消息停止播放进度的更新，并重置进度为0
         */
        handler.sendEmptyMessage(MSG_UPDATE_SONG_TIME_END);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// Re-lays out the channel switcher each time the window gains focus.
    	if(hasFocus){
    		DBLog.e(TAG, "onWindowFocusChanged");
    		switcher.layout();
    	}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DBLog.d(TAG, "onActivityResult " + requestCode + " : " + resultCode);
        switch (requestCode) {
        // Request 1003 is the channel selector; only result 2002 carries a chosen channel id.
        case 1003:
            if (resultCode == 2002) {
                String id = data.getStringExtra("channel_now");
                DBLog.d(TAG, "channel id in result:" + id);
                // The title and switcher list follow the chosen channel's public or private group
                // before the service is sent command 7 with the id.
                Channel c = cm.getChannel(id);
                Channel chs[];
                if (c.isPublic()) {
                    channelTitle.setText(R.string.public_channel_title);
                    chs = cm.getPublicChannels();
                } else {
                    Token t = Token.get(rm);
                    channelTitle.setText(t != null ? t.name : "");
                    chs = cm.getPrivateChannels();
                }
                switcher.setChannelData(chs);
                switcher.setChannel(cm.getChannel(id));
                RadioService.sendCommand(this, 7, id);
            }
            break;
        }
    }

    /**
     * Reached from switchHandler 2 s after the last switcher change.
     */
    private void switchChannel(Channel c) {
        DBLog.d(TAG, "switchChannel " + c.name);
        RadioService.sendCommand(this, 7, c.channel_id);
    }

    /**
     * The animation is loaded once and reused. The menu becomes VISIBLE only when the show
     * animation ends.
     */
    private void showTopMenu() {
        if (menuList != null && !menuList.isShown()) {
            if (showMenuAnimation == null) {
                showMenuAnimation = (Animation) AnimationUtils.loadAnimation(
                        this, R.anim.show_menu);
                showMenuAnimation
                        .setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                menuList.setVisibility(View.VISIBLE);
                            }
                        });
            }
            menuList.startAnimation(showMenuAnimation);
        }
    }

    /**
     * The menu becomes GONE only when the hide animation ends, so isShown stays true while it
     * plays.
     */
    private void hideTopMenu() {
        if (menuList != null && menuList.isShown()) {
            if (hideMenuAnimation == null) {
                hideMenuAnimation = (Animation) AnimationUtils.loadAnimation(
                        this, R.anim.hide_menu);
                hideMenuAnimation
                        .setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                menuList.setVisibility(View.GONE);
                            }
                        });
            }
            menuList.startAnimation(hideMenuAnimation);
        }
    }

    // OPTIONS MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        DBLog.e(TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.player, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        DBLog.e(TAG, "onPrepareOptionsMenu");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than Setting and Quit return false, leaving them to the default handling.
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.Setting:
            DBLog.e(TAG, "SETTING");
            Intent in = new Intent(RadioActivity.this, SettingActivity.class);
            in.putExtra(Consts.INTENT_RADIO_STATE, lastRadioState);
            startActivity(in);
            break;
        case R.id.Quit:
            DBLog.e(TAG, "QUIT");
            RadioService.sendCommand(this, 3);
            finish();
            break;
        default:
            handled = false;
            break;
        }
        return handled;
    }

    /**
     * Used when there is no picture URL or loading throws. It clears picLoading so hideProgress
     * can drop the spinner if the song is ready.
     */
    private void setDefaultCover() {
        picLoading = false;
        songPicture.setImageResource(R.drawable.cover);
        hideProgress();
    }

    /**
     * Hides the spinner only when both the song and the picture are ready; otherwise the gallery
     * stays in loading mode. It shares the activity lock with updateUI.
     */
    private synchronized void hideProgress() {
        DBLog.d(TAG, "picLoading:" + picLoading);
        DBLog.d(TAG, "songLoading:" + songLoading);
        if (picLoading || songLoading) {
            songGallery.setLoading(true);
        } else {
            pictureProgress.setVisibility(View.GONE);
            songGallery.setLoading(false);
        }
    }

    // BroadcastReceiver
    private void makeReceiver() {
        // Built once. A state with isStoped finishes the screen, other states are posted to
        // handler as MSG_UPDATE_UI, and progress broadcasts go straight to updateProgressUI.
        if (receiver == null)
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(Consts.INTENT_RADIO_STATE)) {
                        RadioState state = (RadioState) intent
                                .getParcelableExtra("state");
                        if (state.isStoped) {
                            finish();
                            return;
                        }
                        Message msg = Message.obtain();
                        msg.what = MSG_UPDATE_UI;
                        msg.obj = state;
                        handler.sendMessage(msg);
                    }
                    if (action.equals(Consts.INTENT_RADIO_PROGRESS)) {
                        updateProgressUI(intent);
                    }
                }
            };
    }

    @Override
    public void onClick(View v) {
        // The first-like tip shows once for logged-in users and once for anonymous users, each
        // under its own key, and only when the current song is not already liked. The service is
        // then sent command 4.
        if (v == likeButton) {
            DBLog.d(TAG, "likeButton click");
            boolean showTipFlag = lastRadioState != null
                    && lastRadioState.song != null
                    && !lastRadioState.song.isLike();
            if (Token.isLogin(rm)) {
                if (showTipFlag && fmsp.getBoolean(SETTING_USER_LIKE, true)) {
                    fmsp.putBoolean(SETTING_USER_LIKE, false);
                    Utils.showToast(this, R.string.first_user_like);
                }
            } else if (showTipFlag
                    && fmsp.getBoolean(SETTING_ANONYMOUS_LIKE, true)) {
                fmsp.putBoolean(SETTING_ANONYMOUS_LIKE, false);
                Utils.showToast(this, R.string.first_anonymous_like);
            }
            RadioService.sendCommand(this, 4);
            MobclickAgent.onEvent(this, "Love");
        } else if (v == hateButton) {
            // Clears the UI first. The first press ever shows one tip and sends anonymous users to
            // the login screen; an anonymous user also gets the not-logged-in toast on every
            // press. Command 5 follows.
            clearUI();
            if (fmsp.getBoolean(SETTING_USER_HATE, true)) {
                fmsp.putBoolean(SETTING_USER_HATE, false);
                if (!Token.isLogin(rm)) {
                    Intent in = new Intent(this, LoginActivity.class);
                    startActivity(in);
                    Utils.showToast(this, R.string.not_login_user_hate);
                } else {
                    Utils.showToast(this, R.string.first_user_hate);
                }
            }
            if (!Token.isLogin(rm)) {
                Utils.showToast(this, R.string.not_login_user_hate);
            }
            // While a picture is still loading the cover is left alone; otherwise it is blanked
            // until the next song's picture arrives.
            if (!picLoading) {
                songPicture.setImageBitmap(null);
            }
            RadioService.sendCommand(this, 5);
            MobclickAgent.onEvent(this, "Hate");
        } else if (v == skipButton) {
            clearUI();
            DBLog.d(TAG, "skipButton onClick");
            MobclickAgent.onEvent(this, "Skip");
            // Skips through switchHandler, the same path a gallery flip takes.
            switchHandler.sendEmptyMessage(HANDLER_MSG_SWITCH_SONG);
            if (!picLoading) {
                songPicture.setImageBitmap(null);
            }
        }
    }

    /**
     * Draws one service state on the main thread: pause or resume controls first, then the song
     * part, and finally lastRadioState is replaced. Comparisons made above that point therefore
     * see the previous state.
     */
    private synchronized void updateUI(RadioState newState) {
        if (newState != null) {
            boolean isLogined = fmsp.getBoolean("is_logined", false);
            DBLog.d(TAG, String.format("Update UI. RadioState is canOp:%b, "
                    + "isLike:%b, isLogin:%b, isPaused:%b, channelId:%s",
                    newState.canOp, newState.isLike, isLogined,
                    newState.isPaused, newState.channelId));
            channel = newState.channel;
            updateButtonState(newState);

            if (newState.isPaused) {
                pauseUI();
            } else {
                resumeUI(newState);
            }

            if (newState.hasSong && newState.song != null) {
                // A playing, operable state marks the song ready and starts the time loop once; a
                // paused or non-operable state keeps songLoading true, so the title below is not
                // refreshed.
                if (!newState.isPaused && newState.canOp) {

                    songLoading = false;

                    if (newState.playPosition > 0) {
                        coverItem.setClickable(true);
                    }
                    if (!updateCurtimeStarted) {
                        playPosition = newState.playPosition;
                        handler.sendEmptyMessage(MSG_UPDATE_SONG_TIME_START);
                    }
                } else {
                    songLoading = true;
                }
                hideProgress();
                if (newState.isPaused) {
                    coverItem.setClickable(true);
                }
                // A new song means there was no previous state, the previous state had no song, or
                // the song id differs.
                if (lastRadioState == null || !lastRadioState.hasSong
                        || !lastRadioState.song.song_id
                                .equals(newState.song.song_id)) {
                    switchToNewSong(newState);
                }
                // While picLoading is still true, loads the same picture URL as switchToNewSong
                // again; loadPicture cancels the earlier task on the cover first.
                if (newState.song != null && picLoading) {
                    loadPicture(newState.song.pictureUrl(2));
                }
                if (!songLoading && (newState.canOp || newState.isPaused)) {
                    updatePlayerTitle(newState.isOffline, newState.channel);
                }
            }
            songGallery.setLoading(!songLoading && !picLoading ? false : true);
            lastRadioState = newState;
        }
    }

    /**
     * A null or empty URL, or any exception, falls back to the default cover. Otherwise any
     * earlier task on the cover is cancelled and the image is loaded into it and into the backdrop
     * if present; the displayer and listener clear picLoading.
     */
    private void loadPicture(String url) {
        try {
            if (url != null && url.length() > 0) {
                DBLog.d(TAG, "load picture");
                ImageLoader.getInstance().cancelDisplayTask(songPicture);
                ImageLoader.getInstance().displayImage(url, songPicture,
                        mDisplayImageOption, mImageLoadListener);
                if (background != null){
                    ImageLoader.getInstance().displayImage(url, background,
                            mDisplayImageOption, mImageLoadListener);
                }
            } else {
                setDefaultCover();
            }
        } catch (java.lang.Exception e) {
            DBLog.e(TAG, e.toString());
            setDefaultCover();
        }
    }

    /**
     * The first song after creation keeps the service position, e.g. 95000 ms when joining
     * mid-song; later songs start at 0. picLoading is set before loadPicture so the spinner stays
     * until the image settles.
     */
    private void switchToNewSong(RadioState state) {
        if (firstLoadingUI) {
            playPosition = state.playPosition;
            firstLoadingUI = false;
        } else {
            playPosition = 0;
        }
        picLoading = true;
        DBLog.d(
                TAG,
                String.format("Song[id:%s, offline:%b]", state.song.song_id,
                        state.song.isOffline()));
        // Shows the song as title - artist and restarts the scroll from the beginning.
        String title = state.song.title + " - " + state.song.artist;
        songName.setText(title);
        songName.reset();
        songName.startScroll();

        pictureProgress.setVisibility(View.VISIBLE);
        loadPicture(state.song.pictureUrl(2));
    }

    /**
     * Hate and skip are updated only on the first state or when canOp changes, e.g. from false to
     * true; otherwise their enabled state is kept. Hate is disabled for song ids starting with d.
     * The like icon follows state.isLike on every call.
     */
    private void updateButtonState(RadioState state) {
        boolean enabled = lastRadioState == null
                || lastRadioState.canOp != state.canOp;
        if (enabled) {
            boolean selectedOfflineSong = state.song != null
                    && state.song.song_id.startsWith("d");
            hateButton.setEnabled(!selectedOfflineSong);
            skipButton.setEnabled(true);
        }
        DBLog.d(TAG, "state like:" + state.isLike);
        likeButton.setImageResource(state.isLike ? R.drawable.like_checked
                : R.drawable.like_button);
    }

    /**
     * A public channel, or any channel for an anonymous user, gets the public caption; a logged-in
     * user on a private channel sees the token name. The switcher list is chosen by channel type
     * alone.
     */
    private void updatePlayerTitle(boolean offline, Channel c) {
        DBLog.d(TAG, "setPlayerTitle from RadtioState ");
        offlineStatus.setVisibility(offline ? View.VISIBLE : View.INVISIBLE);
        // NB! support private channel
        if (c.isPublic() || !Token.isLogin(rm)) {
            channelTitle.setText(R.string.public_channel_title);
        } else {
            Token t = Token.get(rm);
            channelTitle.setText(t != null ? t.name : "");
        }
        Channel chs[];
        if (c.isPublic()) {
            chs = cm.getPublicChannels();
        } else {
            chs = cm.getPrivateChannels();
        }
        switcher.setChannelData(chs);
        switcher.setChannel(c);
    }

    /**
     * Like and hate are disabled for song ids starting with d, while skip stays enabled.
     */
    private void resumeUI(RadioState state) {
        boolean selectedOfflineSong = state.song != null
                && state.song.song_id.startsWith("d");
        likeButton.setEnabled(!selectedOfflineSong);
        hateButton.setEnabled(!selectedOfflineSong);
        skipButton.setEnabled(true);
        coverItem.setClickable(true);
        maskPauseOverlay.setVisibility(View.GONE);
        maskPauseResumeAnim.setVisibility(View.GONE);
    }

    private void pauseUI() {
        maskPauseOverlay.setVisibility(View.VISIBLE);
        likeButton.setEnabled(false);
        hateButton.setEnabled(false);
        skipButton.setEnabled(false);
        coverItem.setClickable(true);
        maskPauseResumeAnim.setVisibility(View.VISIBLE);
    }

    /**
     * Resets what shows the old song and marks the song as loading. The time loop then stops
     * writing curTime, and hideProgress keeps the gallery loading until a ready state arrives.
     */
    private void clearUI() {
        likeButton.setImageResource(R.drawable.like_button);
        coverItem.setClickable(true);
        songLoading = true;
        songName.setText("");
        curTime.setText("0:00");
    }

    // 新用户引导框
    private void showGuidance() {
        // Shown on each resume until the dialog is cancelled, which clears this flag.
        boolean flag = fmsp.getBoolean("new_user_guidance", true);
        if (flag)
            this.showDialog(DIALOG_GUIDANCE);
    }

    /**
     * Last dialog made by onCreateDialog; cancelled in onPause.
     */
    private Dialog dialog;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_GUIDANCE:
            dialog = new Dialog(this,
                    android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.dialog_guidance);
            dialog.setCancelable(true);
            ImageView closeGuid = (ImageView) dialog
                    .findViewById(R.id.close_guidance);
            closeGuid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            View content = (View) dialog.findViewById(R.id.guidance_content);
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    fmsp.putBoolean("new_user_guidance", false);
                }
            });
            break;
        default:
            // Unknown ids yield no dialog.
            dialog = null;
            break;
        }
        return dialog;
    }

    // Handler
    private Handler switchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_MSG_SWITCH_CHANNEL) {
                Channel toChannel = (Channel) msg.obj;
                switchChannel(toChannel);
            }else if (msg.what == HANDLER_MSG_SWITCH_SONG) {
                // A skip cancels the pending cover load, stops and resets the time display, shows
                // the spinner, then sends command 6.
                ImageLoader.getInstance().cancelDisplayTask(songPicture);
                handler.sendEmptyMessage(MSG_UPDATE_SONG_TIME_END);
                pictureProgress.setVisibility(View.VISIBLE);
                RadioService.sendCommand(RadioActivity.this, 6);
            }
            super.handleMessage(msg);
        };
    };
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Starts the tick loop; updateCurtimeStarted stops updateUI from starting it again.
            case MSG_UPDATE_SONG_TIME_START:
                DBLog.d(TAG,
                        "Updatae song time started, time is: " + playPosition);
                handler.sendEmptyMessage(MSG_UPDATE_SONG_TIME);
                updateCurtimeStarted = true;
                break;
            case MSG_UPDATE_SONG_TIME_END:
                handler.removeMessages(MSG_UPDATE_SONG_TIME);
                playPosition = 0;
                curTime.setText(Utils.makeTimeString(playPosition / 1000));
                updateCurtimeStarted = false;
                break;
            // Elapsed time comes from the app and is shown only while the song is ready and past
            // 0; 95000 ms passes 95 seconds to makeTimeString.
            case MSG_UPDATE_SONG_TIME:
                playPosition = app.getSongTime();
                if (!songLoading && playPosition > 0) {
                    curTime.setText(Utils.makeTimeString(playPosition / 1000));
                }
                // Removing before re-posting leaves exactly one pending tick, so the loop never
                // runs twice over.
                handler.removeMessages(MSG_UPDATE_SONG_TIME);
                handler.sendEmptyMessageDelayed(MSG_UPDATE_SONG_TIME, 1000);
                break;
            case MSG_HIDE_TOP_MENU:
                handler.removeMessages(MSG_HIDE_TOP_MENU);
                hideTopMenu();
                break;
            case MSG_UPDATE_UI:
                updateUI((RadioState) msg.obj);
                break;
            }
        };
    };

    private ImageView background;
    /**
     * Called from QualityManager.playStatistics with the progress data; both methods act only for
     * pro users.
     */
    private QualityManager.QualityControllerCallback qualityControllerCallback = new QualityManager.QualityControllerCallback() {

        @Override
        public void updateLowerQuality(QualityType current,
                QualityType nonProSlowestSpeed) {
            // 峰值无法降低，到时候给专业版用户的弹窗提示
            if (qm.isPro()) {
                // In auto mode this steps the bitrate down unless the slowest speed is already
                // low, and sends command 6. With a fixed quality above low it offers the settings
                // screen. With low quality it does nothing.
                if (current == QualityType.QUALITY_AUTO
                        && nonProSlowestSpeed != QualityType.QUALITY_LOW) {
                    qm.setLowerQuality();
                    RadioService.sendCommand(RadioActivity.this, 6);
                    if (isOpenLog) {
                        Utils.showToast(
                                RadioActivity.this,
                                (getString(R.string.pro_switch_next_tips)
                                        + qm.getQualityType().toString() + "kbps"));
                    }
                } else if (current != QualityType.QUALITY_AUTO
                        && current != QualityType.QUALITY_LOW) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            RadioActivity.this);
                    builder.setMessage(R.string.pro_low_quality_tips)
                            .setPositiveButton(R.string.ok_button,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            Intent in = new Intent(
                                                    RadioActivity.this,
                                                    SettingActivity.class);
                                            in.putExtra(Consts.INTENT_RADIO_STATE,
                                                    lastRadioState);
                                            startActivity(in);
                                        }
                                    })
                            .setNegativeButton(R.string.pro_keep_low,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                        }
                                    }).setCancelable(true).show();
                }
            }
        }

        @Override
        public void updateHigherQuality(QualityType current,
                QualityType nonProSlowestSpeed) {
            if (qm.isPro()) {
                // In auto mode this steps the bitrate up unless the slowest speed is already high;
                // no service command is sent here.
                if (current == QualityType.QUALITY_AUTO
                        && nonProSlowestSpeed != QualityType.QUALITY_HIGH) {
                    qm.setHigherQuality();
                    if (isOpenLog) {
                        Utils.showToast(
                                RadioActivity.this,
                                (getString(R.string.pro_switch_next_tips)
                                        + qm.getQualityType().toString() + "kbps"));
                    }
                }
            }
        }
    };
    private View menuList;
    private View menuButton;
    private View settingButton;
    private View quitButton;
    private ImageView shareButton;
    private ImageView channelButton;

    /**
     * Shared by the cover and the backdrop, with memory and disk caching and the default cover for
     * an empty URI. The displayer blurs images for tagged views, then crops them square and adds a
     * reflection. It clears picLoading and refits the gallery even when the bitmap is null.
     */
    DisplayImageOptions mDisplayImageOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .showImageForEmptyUri(R.drawable.cover)
            .displayer(new BitmapDisplayer() {

                @Override
                public Bitmap display(Bitmap bitmap, ImageView imageView) {
                    if (null != bitmap) {
                        if (null != imageView.getTag(R.string.about)) {
                            bitmap = BitmapUtils.fastblur(bitmap, 3);
                        }
                        bitmap = BitmapUtils.getReflectBitmap(
                                BitmapUtils.getSquareBitmap(bitmap, 0.1f), 0.25f);
                        imageView.setImageBitmap(bitmap);
                    }
                    songGallery.fitCenterAndShowPic();
                    picLoading = false;
                    DBLog.e(TAG, "update song pic done ");
                    return bitmap;
                }
            }).build();

    /**
     * Failure, completion and cancellation each clear picLoading and call hideProgress, so a
     * picture load never keeps the spinner up by itself.
     */
    ImageLoadingListener mImageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted() {
        }

        @Override
        public void onLoadingFailed(FailReason failReason) {
            picLoading = false;
            hideProgress();
        }

        @Override
        public void onLoadingComplete(Bitmap loadedImage) {
            picLoading = false;
            hideProgress();
            songGallery.fitCenterAndShowPic();
            songPicture.invalidate();
        }

        @Override
        public void onLoadingCancelled() {
            picLoading = false;
            hideProgress();
        }
    };

    /**
     * Back closes an open menu instead of leaving, and the menu key toggles the top menu like its
     * button; other keys, and back with the menu closed, get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menuList != null && menuList.isShown()) {
                hideTopMenu();
                return handled;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            menuButton.performClick();
            return handled;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the menu on any touch outside its bounds, and returns false so the touch is still
     * handled as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (menuList != null && menuList.isShown()) {
            float x = event.getX();
            float y = event.getY();
            float mtop = menuList.getTop();
            float mbottom = menuList.getBottom();
            float mleft = menuList.getLeft();
            float mright = menuList.getRight();
            if (x - mleft > 0 && mright - x > 0 && y - mtop > 0
                    && mbottom - y > 0) {
                // touch inside the menu keeps it open
            } else {
                hideTopMenu();
            }
        }
        return false;
    }

    /**
     * Makes the cover container unclickable while an animation runs and restores it when the
     * animation ends.
     */
    private class AnimationController implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            DBLog.d("Anim", "start");
            coverItem.setClickable(false);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            DBLog.d("Anim", "end");
            coverItem.setClickable(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
