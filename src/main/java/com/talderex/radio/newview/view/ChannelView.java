/*
 * Shows the playing channel song as a card stack (IronCardView) with its title, artist, rating,
 * channel title, seek bar, like and ban controls, plus a pinned-header genre list and a lyrics
 * panel. The same views move between three layouts: initial, genre list (MODE_SHOW_LIST) and
 * lyrics (MODE_SHOW_LYRICS). Each transition moves them with 200 ms animations and is guarded by
 * currentStatus so only one runs at a time. Positions for the initial layout are captured once, on
 * the first move away from it, and the way back animates to those values. Lyrics load in a
 * background task, from a file cache or the API, and a Handler then advances the highlighted line
 * every 500 ms. Every mode change is posted on FMBus as type 0, 1 or 2, tagged with this
 * instance's identity hash.
 */
package com.talderex.radio.newview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.calrolix.ironcard.entity.CardItem;
import com.calrolix.ironcard.entity.ChannelInfo;
import com.calrolix.ironcard.interfaces.CardBanEndListener;
import com.calrolix.ironcard.interfaces.CardScrollBackListener;
import com.calrolix.ironcard.interfaces.CardSwitchEndListener;
import com.calrolix.ironcard.interfaces.ChannelTypeChangedListener;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.calrolix.ironcard.utils.StringUtils;
import com.calrolix.ironcard.view.IronCardView;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.CacheChannel;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.apimodel.ExpandGroupItem;
import com.talderex.radio.apimodel.Lyric;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.component.ChannelSeekBar;
import com.talderex.radio.component.pinrecyclerview.PinnedHeaderItemDecoration;
import com.talderex.radio.component.pinrecyclerview.PinnedHeaderRecyclerView;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.mediaplayer.ActionLogManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.PlayList;
import com.talderex.radio.newview.model.ChannelPageEntity;
import com.talderex.radio.newview.model.GenreGroupsEntity;
import com.talderex.radio.newview.utils.ChannelSongManager;
import com.talderex.radio.newview.utils.TextFontsUtils;
import com.talderex.radio.newview.utils.VibrateUtil;
import com.talderex.radio.newview.view.adapter.ChannelTypeAdapter2;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAddRemoveUtil;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartIdUtils;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.view.lyric.LyricParser;
import com.talderex.radio.view.lyric.LyricView;
import com.talderex.radio.view.lyric.PlayListItem;
import com.talderex.radio.view.playervp.MarqueeText;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Clicks on the name, artist, channel title, play button, grade and ban views reach this class's
 * onClick, which forwards them to the listener given to setOnClickListener; with no listener set
 * they are dropped.
 */
public class ChannelView extends BaseSmartListView<ChannelPageEntity> implements View.OnClickListener {

    private ConstraintLayout clChannelBar;
    private IronCardView ironCardView;
    private MarqueeText tvName;
    private MarqueeText tvArtist;
    private TextView tvPlayInfo;
    private LinearLayout llGrade;
    private LottieAnimationView lavBan;
    private ViewGroup stickyHeaderLayout;

    private ImageView ivPlay;
    private LottieLikeButton ivFav;
    private ChannelSeekBar seekBar;

    //渠道
    public PinnedHeaderRecyclerView rvChannelType;
    public ChannelTypeAdapter2 channelTypeAdapter;
    /**
     * Captured by updateInitialParams; showInitialMode animates the views back to these X, Y and
     * width values.
     */
    private float initialCardX;
    private float initialPlayInfoX;
    private float initialPlayInfoY;
    private int initialWidth;
    private float initialSeekBarX;
    private float initialSeekBarY;
    private int lyricWidth;
    private float initialChannelBarX;
    private float initialChannelBarY;
    private float initialChannelTypeX;
    private float initialTopFirstCardX;
    private float initialTopFirstCardY;
    private float lyricModeSeekBarY;

    private LinearLayoutManager layoutManager;
    private TextView tvChannel;
    /**
     * Stored in currentMode; updateDiffusion, updateFold and updateVertical set 0, 1 and 2 and
     * post the same number as the bus "type".
     */
    public static final int MODE_INITIAL = 0;
    public static final int MODE_SHOW_LIST = 1;
    public static final int MODE_SHOW_LYRICS = 2;
    private final float TARGET_SCALE = 2.16F;
    private float aspectScale = 1f;
    private RelativeLayout rlLyrics;
    private LyricView lvLyrics;
    /**
     * In dp: the gap kept between the folded cards and the right edge in list mode.
     */
    private final int FOLD_RIGHT_MARGIN = 10;
    /**
     * Milliseconds for every move, fade and width change in a mode transition.
     */
    private final int ANIM_DURATION = 200;

    /**
     * STATUS_ANIM_ING makes the three show* methods return at once; only the channel bar
     * animation's end listener sets the status back to idle.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_ANIM_ING = 1;

    private int currentStatus = STATUS_IDLE;
    private int currentMode = MODE_INITIAL;
    private LinearLayout llPlayInfo;

    private int screenW;
    private int screenH;
    /**
     * In dp: displayWidth is subtracted from the card width in lyrics mode, and songInfoMarginLeft
     * is the X of play info and seek bar there.
     */
    private final int displayWidth = 25;
    private final int songInfoMarginLeft = 35;
    private final int LYRICS_MODE_SEEK_BAR_TOP = 50;
    private final int MARGIN_RIGHT_LYRICS_MODE_SEEK_BAR = 55;
    private final int MARGIN_RIGHT_LYRICS_MODE_PLAY_INFO = 30;
    /**
     * Width from the lyric view's left edge to the screen's right edge; the lyrics-mode widths of
     * seek bar and play info are this minus their right margins.
     */
    private int lyricsModeWidth;

    public ChannelView(Context context) {
        super(context);
    }

    /**
     * The base class hooks for head, content, foot, scroll and play state are empty here; the
     * layout from getLayoutId is wired in findView, and play state arrives through playChannel and
     * pauseChannel.
     */
    @Override
    protected void produceHead() {

    }

    @Override
    protected void produceContent() {
    }

    @Override
    protected void produceFoot() {

    }

    @Override
    protected void resetScrollEnable() {

    }

    @Override
    public void updatePlayState(int status) {

    }

    /**
     * A new adapter is built on each call, so setonHeaderClick and setOnChildClickListener must
     * run after setData, and again after any later setData, to reach the adapter that is showing.
     */
    @Override
    public void setData(ChannelPageEntity channelPageEntity) {
        super.setData(channelPageEntity);
        channelTypeAdapter = new ChannelTypeAdapter2(mContext, initGroupList(channelPageEntity.genreGroups));
        rvChannelType.setAdapter(channelTypeAdapter);
        produceContent();
    }

    /**
     * Turns each genre group into an expandable group of its channels, keeping the group's stored
     * expanded flag and the input order; an empty input gives a list with no groups.
     */
    private List<ExpandGroupItem<GenreGroupsEntity,Channels.Channel>> initGroupList(List<GenreGroupsEntity> genreGroups) {
        List<ExpandGroupItem<GenreGroupsEntity,Channels.Channel>> groups = new ArrayList<>();
        for (GenreGroupsEntity genreGroup : genreGroups) {
            groups.add(new ExpandGroupItem(genreGroup,genreGroup.chls,genreGroup.isExpand));
        }
        return groups;
    }



    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {

    }

    /**
     * Runs once for the inflated layout: it binds views, sets up the genre list, scales the lyrics
     * box to the screen, hides the play info until a song arrives, and wires the click handlers.
     */
    @Override
    protected void findView(View view) {
        lavBan = view.findViewById(R.id.lav_ban);
        ironCardView = view.findViewById(R.id.irv_channel);
        tvName = view.findViewById(R.id.tv_song_name);
        tvArtist = view.findViewById(R.id.tv_song_artist);
        tvPlayInfo = view.findViewById(R.id.tv_play_status);
        llGrade = view.findViewById(R.id.ll_grade);
        ivFav = view.findViewById(R.id.iv_fav);
        ivPlay = view.findViewById(R.id.iv_play);
        stickyHeaderLayout = view.findViewById(R.id.sticky_layout);
        llPlayInfo = view.findViewById(R.id.ll_play_info);
        clChannelBar = view.findViewById(R.id.cl_channel_bar);
        rvChannelType = view.findViewById(R.id.rv_channel_type);
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvChannelType.setLayoutManager(layoutManager);
        rvChannelType.addItemDecoration(new PinnedHeaderItemDecoration());
        // The pinned header shows the group that owns an adapter position, so tapping it maps that
        // position to its group index and toggles that group's expansion.
        rvChannelType.setOnPinnedHeaderClickListener(position -> {
            int groupIndex = channelTypeAdapter.getGroupIndex(position);
            channelTypeAdapter.switchExpand(groupIndex);
        });
        // The genre list starts hidden; showChannelType makes it visible and slides it in from its
        // off-screen X.
        stickyHeaderLayout.setVisibility(View.INVISIBLE);
        lvLyrics = view.findViewById(R.id.view_lyric);
        rlLyrics = view.findViewById(R.id.rl_lyrics);
        screenH = DisplayUtils.getScreenHeight(mContext);
        screenW = DisplayUtils.getScreenWidth(mContext);
        // Screen height/width ratio divided by 2.16. For example, a 1080x2400 screen gives 2.222 /
        // 2.16 ≈ 1.03, so the lyrics box becomes about 3% taller than its dimension resource.
        aspectScale = (float) screenH / screenW / TARGET_SCALE;
        //调整参数
        rlLyrics.getLayoutParams().height = (int) (mContext.getResources().getDimension(R.dimen.lyrics_height) * aspectScale);
        // Lyrics start fully transparent; showSongLyrics fades them to 1, and the other two
        // transitions set them back to 0.
        rlLyrics.setAlpha(0);

        seekBar = view.findViewById(R.id.csb_seek_bar);
        // Only the auto seek callback from the bar is passed to the playback service as a seek to
        // that progress.
        seekBar.setOnAutoSeekBarChangeListener(progress -> ServiceUtils.getPlaybackService().seek(progress));
        // Play info and seek bar stay invisible, with total time hidden, until initChannel or
        // initPlayInfo shows them.
        initDisplay();
        ivFav.setOnClickListener(v ->
                onRedHeartButtonClicked()
        );
        doUpdateLikeButton();

        tvChannel = view.findViewById(R.id.tv_channel);
        tvChannel.setTypeface(TextFontsUtils.getFontBold());
        // Name and artist get this listener but are clickable only in lyrics mode;
        // updatePlayInfoClickable below turns them off for the initial mode.
        tvArtist.setOnClickListener(this);
        tvName.setOnClickListener(this);
        tvChannel.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        llGrade.setOnClickListener(this);
        lavBan.setOnClickListener(this);
        updateViewByUiMode();
        updatePlayInfoClickable(MODE_INITIAL);
    }


    /**
     * Returns true only when the cached channel, the playing song and the cache's playlist all
     * exist; in each other case it returns false without touching any view.
     */
    public boolean initPlayInfo() {
        boolean flag = false;
        CacheChannel cacheChannel = ChannelSongManager.getInstance().getCacheChannel();
        if (cacheChannel != null) {
            PlayList playList = cacheChannel.playList;
            Songs.Song playingChannel = getPlayingChannelSong();
            if (playingChannel == null) {
                return false;
            }
            if (playList != null) {
                // The channel title comes from the cached playlist title; an empty title falls
                // back to the personal-channel string for the current login state.
                tvChannel.setText(StringUtils.getString(getPlayInfo(playList.title)));
                if (playingChannel.rating != null) {
                    // The rating value is followed by the 分 suffix, so a value of 8.5 shows as
                    // "8.5分"; with no rating the whole grade row is removed from layout.
                    tvPlayInfo.setText(String.format("%s分", playingChannel.rating.getValue()));
                    llGrade.setVisibility(View.VISIBLE);
                } else {
                    llGrade.setVisibility(View.GONE);
                }
                llPlayInfo.setVisibility(View.VISIBLE);
                updateSeekBar();
                updatePlayButton(ServiceUtils.isPlaying());
                doUpdateLikeButton();
                tvName.setText(StringUtils.getString(playingChannel.title));
                tvArtist.setText(StringUtils.getString(playingChannel.artist));
                flag = true;
            }
        }

        return flag;
    }

    /**
     * The card stack is built from ChannelSongManager's song list, one card per song in the same
     * order.
     */
    public void initCardView() {
        LinkedList<Songs.Song> channelList = ChannelSongManager.getInstance().getChannelList();
        LinkedList<ChannelInfo> list = getChannelInfos(channelList);
        ironCardView.initCardView(list);
    }

    /**
     * Each ChannelInfo carries only the song's picture URL; an empty song list gives an empty card
     * list.
     */
    private LinkedList<ChannelInfo> getChannelInfos(LinkedList<Songs.Song> channelList) {
        LinkedList<ChannelInfo> infos = new LinkedList<>();
        for (int i = 0; i < channelList.size(); i++) {
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.pictureUrl = channelList.get(i).pictureUrl();
            infos.add(channelInfo);
        }
        return infos;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.view_channel;
    }

    public void setBanEndListener(CardBanEndListener cardBanEndListener) {
        ironCardView.setBanEndListener(cardBanEndListener);
    }

    /**
     * When the user is logged out it only shows the login dialog and nothing is banned. Otherwise
     * it plays the ban animation, starts the card view's ban (whose end goes to the listener from
     * setBanEndListener), vibrates and shows a toast.
     */
    public void doBan() {
        if (!FMApp.getFMApp().getAccountManager().isLogin()) {
            GuideDialogUtils.showLoginDialog(mContext, 0, false, null);
            return;
        }
        lavBan.playAnimation();
        ironCardView.doBan();
        VibrateUtil.vibrateDefault();
        // 不喜欢当前歌曲
        CustomToasts.MakeText(mContext, mContext.getResources().getString(R.string.str_song_ban)).show();
    }

    private View.OnClickListener onClickListener;

    @Override
    public void onClick(View v) {
        if (onClickListener == null) {
            return;
        }
        onClickListener.onClick(v);

    }

    /**
     * Called for a new song; a null song is ignored. Lyric loading uses the playback service's
     * current track ids rather than the passed song. The top card's picture is replaced with the
     * song's, and the seek bar and play button are synced with the service last.
     */
    public void initChannel(Songs.Song song) {
        if (song == null) {
            return;
        }
        showDisplay();

        updateLyric();
        updatePlayInfo(song);
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.pictureUrl = song.pictureUrl();
        ironCardView.updateData(channelInfo);

        updateSeekBar();
        updatePlayButton(ServiceUtils.isPlaying());
    }

    /**
     * seekTo runs first, and a duration of 0 then resets the bar, so nothing is drawn for a track
     * with no known length. Play or pause follows the service state.
     */
    private void updateSeekBar() {
        boolean isPlaying = ServiceUtils.isPlaying();
        long position = ServiceUtils.getPosition();
        long duration = ServiceUtils.getDuration();
        seekBar.seekTo(position, duration);
        if (duration == 0) {
            seekBar.reset();
        }
        if (isPlaying) {
            seekBar.play();
        } else {
            seekBar.pause();
        }
        seekBar.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike initPlayInfo, the channel title here comes from the service's playlist title and id,
     * not from ChannelSongManager's cache.
     */
    private void updatePlayInfo(Songs.Song song) {
        if (song == null) {
            return;
        }
        String name = StringUtils.getString(song.title);
        String artist = StringUtils.getString(song.artist);
        tvName.setText(name);
        tvArtist.setText(artist);
        if (song.rating != null) {
            tvPlayInfo.setText(String.format("%s分", song.rating.getValue()));
            llGrade.setVisibility(View.VISIBLE);

        } else {
            llGrade.setVisibility(View.GONE);
        }
        tvChannel.setText(StringUtils.getString(getPlayInfo()));
    }

    public void setSwitchEndListener(CardSwitchEndListener cardSwitchEndListener) {
        ironCardView.setSwitchEndListener(cardSwitchEndListener);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Returns the title unchanged unless it is null or empty; otherwise it returns the
     * personal-channel title for the logged-in or logged-out state.
     */
    private String getPlayInfo(String playListTitle) {

        if (TextUtils.isEmpty(playListTitle)) {
            if (FMApp.getFMApp().getAccountManager().isLogin()) {
                playListTitle = mContext.getString(R.string.personal_channel_title);
            } else {
                playListTitle = mContext.getString(R.string.personal_channel_title_unlogin);
            }
        }
        return playListTitle;
    }

    /**
     * Starts from the service's playlist title, or "" when it is null. The login-based fallback
     * applies only to the personal playlist id, so any other playlist with no title shows empty
     * text.
     */
    private String getPlayInfo() {
        String playListTitle = "";
        if (ServiceUtils.getPlayListTitle() != null) {
            playListTitle = ServiceUtils.getPlayListTitle();
        }
        if (ServiceUtils.getPlayListId() == PlaybackListManager.PERSONAL_PLAYLIST_ID) {
            playListTitle = getPlayInfo(playListTitle);
        }

        return playListTitle;
    }

    private void updatePlayButton(boolean isPlaying) {
        // requestLayout makes the button remeasure for the new drawable.
        ivPlay.setImageResource(isPlaying ? R.drawable.ic_player_channel_pause : R.drawable.ic_player_channel_play);
        ivPlay.requestLayout();
    }

    /**
     * Set to true on the first capture and never reset, so the initial positions are measured only
     * once per view.
     */
    private boolean isUpdateInitialParams = false;

    /**
     * Ignored while the card view is animating or another transition is running; otherwise status
     * becomes busy until the channel bar animation ends.
     */
    public void showChannelType() {
        //动画过程中不支持下次点击
        if (ironCardView.isDoingAnimation()) {
            return;
        }
        if (getCurrentStatus() != STATUS_IDLE) return;
        setCurrentStatus(STATUS_ANIM_ING);
        // Initial positions must be read before anything moves, since later reads would return
        // moved values.
        updateInitialParams();

        // The list is placed at its off-screen X (minus its own width) before it is made visible,
        // so it slides in from the left instead of appearing in place.
        stickyHeaderLayout.setX(initialChannelTypeX);
        stickyHeaderLayout.setVisibility(View.VISIBLE);
        // Keeps one card width plus FOLD_RIGHT_MARGIN dp at the right edge. For example, a 1080 px
        // view, a 600 px card and 10 dp = 30 px at density 3 give X = 450.
        float cardTargetX = mView.getWidth() - ironCardView.getCardWidth() - DisplayUtils.dip2px(mContext, FOLD_RIGHT_MARGIN);
        // Play info, seek bar and channel bar move to X = view width, which puts them just past
        // the right edge.
        float playInfoTargetX = mView.getWidth();
        rlLyrics.setAlpha(0);
        // updateFold sets MODE_SHOW_LIST, making name and artist unclickable, and posts bus type
        // 1.
        updateFold();
        ironCardView.animate().x(cardTargetX).setDuration(ANIM_DURATION);
        llPlayInfo.animate().x(playInfoTargetX).setDuration(ANIM_DURATION);
        seekBar.animate().x(playInfoTargetX).setDuration(ANIM_DURATION);
        // All these animations share ANIM_DURATION, so the end of the channel bar's animation
        // marks the end of the whole transition and returns the status to idle.
        clChannelBar.animate().x(playInfoTargetX).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                setCurrentStatus(STATUS_IDLE);
                seekBar.requestLayout();
            }
        });
        stickyHeaderLayout.animate().x(0f).setDuration(ANIM_DURATION);
        StaticsUtils.recordEvent(mContext, "MHz_classifypage_view");
    }

    /**
     * Measures only while still in the initial mode, because there the views sit at their initial
     * layout.
     */
    private void updateInitialParams() {
        if (isUpdateInitialParams) {
            return;
        }
        if (currentMode != MODE_INITIAL) return;
        isUpdateInitialParams = true;
        setCurrentStatus(STATUS_ANIM_ING);
        initialCardX = ironCardView.getX();
        initialPlayInfoX = llPlayInfo.getX();
        initialPlayInfoY = llPlayInfo.getY();
        initialChannelBarX = clChannelBar.getX();
        initialChannelBarY = clChannelBar.getY();
        initialSeekBarX = seekBar.getX();
        initialSeekBarY = seekBar.getY();
        // A negative width places the genre list fully left of the screen.
        initialChannelTypeX = -stickyHeaderLayout.getWidth();

        // The card at Z 0 supplies the X used to size the card offset in lyrics mode and the Y
        // that play info moves to there.
        CardItem item = ironCardView.getCardItemByZ(0);
        initialTopFirstCardX = item.getView().getX();
        initialTopFirstCardY = item.getView().getY();

        // Places the lyrics-mode seek bar one third of the gap above the channel bar. For example,
        // channel bar Y 900 and lyrics bottom 600 give 900 - 300/3 = 800.
        lyricModeSeekBarY = initialChannelBarY - ((initialChannelBarY - rlLyrics.getY() - rlLyrics.getHeight()) / 3);
        lyricWidth = rlLyrics.getWidth();
        initialWidth = llPlayInfo.getWidth();
        // Screen width minus the lyric view's X, for example 1080 - 90 = 990 px.
        lyricsModeWidth = (int) (MiscUtils.getScreenWidth() - lvLyrics.getX());
        LogUtils.d("lyricWidth===>" + lyricWidth);
        LogUtils.d("initialWidth===>" + initialWidth);
    }

    /**
     * Uses the values captured by updateInitialParams, so it belongs after showChannelType or
     * showSongLyrics. updateDiffusion sets MODE_INITIAL and posts bus type 0, then every moved
     * view animates back.
     */
    public void showInitialMode() {
        //动画过程中不支持下次点击
        if (ironCardView.isDoingAnimation()) {
            return;
        }
        if (getCurrentStatus() != STATUS_IDLE) return;
        setCurrentStatus(STATUS_ANIM_ING);
        updateDiffusion();
        rlLyrics.animate().alpha(0).setDuration(ANIM_DURATION);
        ironCardView.animate().x(initialCardX).setDuration(ANIM_DURATION);
        llPlayInfo.animate().x(initialPlayInfoX).y(initialPlayInfoY).setDuration(ANIM_DURATION);
        LogUtils.d("initialPlayInfoX ==>" + initialPlayInfoX);
        seekBar.animate().x(initialSeekBarX).y(initialSeekBarY).setDuration(ANIM_DURATION);
        clChannelBar.animate().x(initialChannelBarX).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                setCurrentStatus(STATUS_IDLE);
            }
        });
        stickyHeaderLayout.animate().x(initialChannelTypeX).setDuration(ANIM_DURATION);
        // Layout widths are not a ViewPropertyAnimator property, so a 0-to-1 ValueAnimator sets
        // them on each frame. For example, a seek bar going from 900 to 600 px is 750 px at
        // fraction 0.5. Both widths return to the play info's initial width.
        final int fromWidthSeekBar = seekBar.getWidth();
        final int toWidthSeekBar = initialWidth;
        final int fromWidthPlayInfo = llPlayInfo.getWidth();
        final int toWidthPlayInfo = initialWidth;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(ANIM_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = (float) animation.getAnimatedValue();

                seekBar.getLayoutParams().width = (int) (fromWidthSeekBar-(fromWidthSeekBar-toWidthSeekBar) * animatedFraction);
                seekBar.requestLayout();
                llPlayInfo.getLayoutParams().width = (int) (fromWidthPlayInfo - animatedFraction * (fromWidthPlayInfo - toWidthPlayInfo));
                llPlayInfo.requestLayout();
            }
        });
        tvChannel.setVisibility(View.VISIBLE);
        valueAnimator.start();
        // Total time is hidden, and name and artist go back to wrapped text with an end ellipsis:
        // two lines for the name and one for the artist.
        seekBar.hideTotalTime();
        setMarqueeEnable(tvName, false,2);
        setMarqueeEnable(tvArtist, false,1);
    }
    /**
     * Same guard as the other transitions. updateVertical sets MODE_SHOW_LYRICS, making name and
     * artist clickable, and posts bus type 2.
     */
    public void showSongLyrics() {
        //动画过程中不支持下次点击
        if (ironCardView.isDoingAnimation()) {
            return;
        }
        if (getCurrentStatus() != STATUS_IDLE) return;
        setCurrentStatus(STATUS_ANIM_ING);
        updateInitialParams();

        // The card moves left so that only part of it stays visible. For example, a 600 px card, a
        // first-card X of -40 and 25 dp = 75 px at density 3 give 600 - 40 - 75 = 485, so the card
        // X becomes -485.
        float currentCardWidthPlusMargin = ironCardView.getCardWidth() - Math.abs(initialTopFirstCardX) - DisplayUtils.dip2px(mContext, displayWidth);
        float cardTargetX = -currentCardWidthPlusMargin;
        float playInfoTargetX = DisplayUtils.dip2px(mContext, songInfoMarginLeft);
        // Centres the channel bar in its parent using integer division, for example (1080 - 400) /
        // 2 = 340.
        final float CENTER_X = (((ViewGroup) clChannelBar.getParent()).getWidth() - clChannelBar.getWidth()) / 2;
        updateVertical();
        rlLyrics.animate().alpha(1).setDuration(ANIM_DURATION);
        ironCardView.animate().x(cardTargetX).setDuration(ANIM_DURATION);
        // Play info's top moves to the first card's initial Y, while the seek bar goes to
        // lyricModeSeekBarY.
        llPlayInfo.animate().x(playInfoTargetX).y(initialTopFirstCardY).setDuration(ANIM_DURATION);
        seekBar.animate().x(playInfoTargetX).y(lyricModeSeekBarY).setDuration(ANIM_DURATION);
        clChannelBar.animate().x(CENTER_X).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                setCurrentStatus(STATUS_IDLE);
            }
        });
        final int fromWidthSeekBar = seekBar.getWidth();
        // Target widths are lyricsModeWidth minus 55 dp for the seek bar and 30 dp for play info.
        // For example, 990 - 165 = 825 px at density 3.
        final int toWidthSeekBar = lyricsModeWidth - DisplayUtils.dip2px(FMApp.getFMApp(), MARGIN_RIGHT_LYRICS_MODE_SEEK_BAR);
        final int fromWidthPlayInfo = llPlayInfo.getWidth();
        final int toWidthPlayInfo = lyricsModeWidth - DisplayUtils.dip2px(FMApp.getFMApp(), MARGIN_RIGHT_LYRICS_MODE_PLAY_INFO);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(ANIM_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = (float) animation.getAnimatedValue();

                // Fraction 1 comes only on the last frame, so the marquee and the total time turn
                // on once the widths have reached their final size.
                if (animatedFraction == 1) {
                    setMarqueeEnable(tvName, true,2);
                    setMarqueeEnable(tvArtist, true,1);
                    seekBar.showTotalTime();
                }
                seekBar.getLayoutParams().width = (int) (fromWidthSeekBar + ((toWidthSeekBar) - fromWidthSeekBar) * animatedFraction);
                seekBar.requestLayout();
                llPlayInfo.getLayoutParams().width = (int) (fromWidthPlayInfo + (animatedFraction * (toWidthPlayInfo - fromWidthPlayInfo)));
                llPlayInfo.requestLayout();

            }
        });
        valueAnimator.start();
        // Records a lyrics view event carrying the current track id.
        JsonObject jo = new JsonObject();
        jo.addProperty("song_id", ServiceUtils.getTrackId());
        StaticsUtils.recordEvent(mContext, "lyrics_view", jo);
    }

    /**
     * Switches the cards to their vertical layout and posts type 2 with this instance's identity
     * hash, the same format updateDiffusion (0) and updateFold (1) use.
     */
    public void updateVertical() {
        ironCardView.updateVertical();
        setCurrentMode(MODE_SHOW_LYRICS);
        Bundle mBundle = new Bundle();
        int uiStyle = 2;
        mBundle.putInt("type", uiStyle);
        mBundle.putInt("key_bundle_hash_code", System.identityHashCode(this));
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_KEY_CHANNEL_MODE_CHANGED, mBundle));
    }

    public void updateDiffusion() {
        ironCardView.updateDiffusion();
        setCurrentMode(MODE_INITIAL);
        Bundle mBundle = new Bundle();
        int uiStyle = 0;
        mBundle.putInt("type", uiStyle);
        mBundle.putInt("key_bundle_hash_code", System.identityHashCode(this));
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_KEY_CHANNEL_MODE_CHANGED, mBundle));
    }

    public void updateFold() {
        ironCardView.updateFold();
        setCurrentMode(MODE_SHOW_LIST);
        Bundle mBundle = new Bundle();
        int uiStyle = 1;
        mBundle.putInt("type", uiStyle);
        mBundle.putInt("key_bundle_hash_code", System.identityHashCode(this));
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_KEY_CHANNEL_MODE_CHANGED, mBundle));
    }

    /**
     * When either the track id or the ssid is null, the lyric view is marked failed and no task
     * starts.
     */
    private void updateLyric() {
        String sid = ServiceUtils.getTrackId();
        String ssid = ServiceUtils.getSSid();
        if (sid != null && ssid != null) {
            startLoadLyric(sid, ssid);
        } else {
            lvLyrics.setLoadingState(LyricView.LoadingState.Failed);
        }
    }

    private LoadLyricTask loadLyricTask;

    /**
     * Loads lyrics off the main thread and delivers them to the given LyricView on success or
     * failure.
     */
    private class LoadLyricTask extends SafeAsyncTask<Lyric> {

        private String sid;
        private String ssid;
        private LyricView lyricView;

        public LoadLyricTask(String sid, String ssid, LyricView lyricView) {
            this.sid = sid;
            this.ssid = ssid;
            this.lyricView = lyricView;
        }

        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();
            // Clears the shown lyrics only when both ids differ from the ones the lyric view
            // holds.
            if (!TextUtils.equals(sid, lyricView.getSid()) && !TextUtils.equals(ssid, lyricView.getSsid())) {
                lyricView.clear();
            }
        }

        @Override
        public Lyric call() throws Exception {
            // The cache file name joins the two ids, for example "123" and "ab" give "123ab". When
            // no cached text is found, the lyric is fetched from the API and saved under that
            // name.
            String lyricFileName = sid + ssid;
            String lyricStr = FileUtils.getLyric(lyricFileName);
            if (TextUtils.isEmpty(lyricStr)) {
                Lyric lyric = FMApp.getFMApp().getFmApi().getLyric(sid, ssid);
                FileUtils.saveLyric(lyricFileName, lyric.lyric);
                return lyric;
            }

            Lyric cacheLyric = new Lyric();
            cacheLyric.lyric = lyricStr;
            return cacheLyric;
        }

        @Override
        protected void onSuccess(Lyric data) throws Exception {
            lyricView.setLoadingState(LyricView.LoadingState.Success);
            // Parsing uses the current track's name and duration from the service. The first
            // parsed entry is then removed before the lyrics are shown.
            PlayListItem playListItem = new PlayListItem(ServiceUtils.getTrackName(), ServiceUtils.getDuration(), false);
            LyricParser parser = new LyricParser(data.lyric, playListItem);
            if (parser.mList.size() > 0) {
                parser.mList.remove(0);
            }
            // After the lyrics are set, the view jumps to the current position only when it is
            // past 0.
            lyricView.setLyric(parser, sid, ssid, ServiceUtils.getPosition());
            long position = ServiceUtils.getPosition();
            if (position > 0) {
                lyricView.updateIndex(position);
            }
            lyricView.invalidate();
            // Removing pending ticks first keeps a single update loop running across repeated
            // loads.
            mHandler.removeMessages(MSG_UPDATE_TIME);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, MSG_UPDATE_TIME_INTERVAL);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            lyricView.setLoadingState(LyricView.LoadingState.Failed);
        }
    }

    /**
     * Cancels any earlier task before starting one for the new ids, so only the latest request is
     * kept in loadLyricTask.
     */
    private void startLoadLyric(String sid, String ssid) {
        if (loadLyricTask != null) {
            loadLyricTask.cancel(true);
            loadLyricTask = null;
        }
        loadLyricTask = new LoadLyricTask(sid, ssid, lvLyrics);
        loadLyricTask.execute();
    }

    private static final int MSG_UPDATE_TIME_INTERVAL = 500;

    private void pauseSeekBar() {
        seekBar.pause();
    }

    /**
     * Called from outside when playback pauses; only the button and the bar change, and the lyric
     * ticks keep running.
     */
    public void pauseChannel() {
        updatePlayButton(false);
        pauseSeekBar();
    }

    /**
     * Resyncs the position and duration from the service before resuming, so the bar does not
     * continue from a stale value.
     */
    private void playSeekBar() {
        long position = ServiceUtils.getPosition();
        long duration = ServiceUtils.getDuration();
        seekBar.seekTo(position, duration);
        seekBar.play();
    }

    public void playChannel() {
        updatePlayButton(true);
        playSeekBar();
    }

    /**
     * On each tick, a position >= 0 updates the lyric line and schedules the next tick 500 ms
     * later. A negative position ends the loop until the next successful lyric load starts it
     * again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    long position = ServiceUtils.getPosition();
                    if (position >= 0) {
                        doUpdateTimeUI(position, ServiceUtils.getDuration());
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_TIME), MSG_UPDATE_TIME_INTERVAL);
                    }
                    break;
            }
        }
    };
    private static final int MSG_UPDATE_TIME = 1;

    /**
     * The lyric index moves only while the position is before the duration.
     */
    private void doUpdateTimeUI(long position, long duration) {
        if ((duration - position) > 0) {
            lvLyrics.updateIndex(position);
        }
    }

    public void setCurrentStatus(int status) {
        this.currentStatus = status;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    /**
     * The argument is an adapter position; that item is scrolled so its top sits 1 px above the
     * list's start.
     */
    public void channelScrollTo(int offset) {
        layoutManager.scrollToPositionWithOffset(offset, -1);
    }

    public void setonHeaderClick(ChannelTypeAdapter2.OnHeaderClickListener listener) {
        channelTypeAdapter.setOnHeaderClickListener(listener);
    }

    public void setOnChildClickListener(ChannelTypeAdapter2.OnChildClickListener listener) {
        channelTypeAdapter.setOnChildClickListener(listener);
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * Clickability is updated from the new mode before the field is stored.
     */
    private void setCurrentMode(int currentMode) {
        updatePlayInfoClickable(currentMode);

        this.currentMode = currentMode;

    }

    private void updatePlayInfoClickable(int mode) {
        if (mode == MODE_SHOW_LYRICS) {
            tvArtist.setClickable(true);
            tvName.setClickable(true);
        } else {
            tvArtist.setClickable(false);
            tvName.setClickable(false);
        }
    }


    /**
     * One listener serves the middle card, the play info area and a single tap on the lyrics; for
     * the lyrics tap, lvLyrics is passed as the clicked view.
     */
    public void setCardClickListener(View.OnClickListener onClickListener) {
        if (ironCardView == null) {
            return;
        }
        ironCardView.setMiddleCardListener(onClickListener);
        llPlayInfo.setOnClickListener(onClickListener);
        lvLyrics.setSingleTapUpListener(() -> {
            onClickListener.onClick(lvLyrics);
        });
    }

    public void setCardScrollBackListener(CardScrollBackListener cardScrollBackListener) {
        if (ironCardView == null) {
            return;
        }
        ironCardView.setCardScollBackListener(cardScrollBackListener);
    }

    public void setChannelTypeChangedListener(ChannelTypeChangedListener channelTypeChangedListener) {
        if (ironCardView == null) {
            return;
        }
        ironCardView.setChannelTypeChangedListener(channelTypeChangedListener);
    }

    /**
     * The starting state until initChannel's showDisplay or initPlayInfo makes play info visible.
     */
    private void initDisplay() {
        llPlayInfo.setVisibility(View.INVISIBLE);
        seekBar.setVisibility(View.INVISIBLE);
        seekBar.hideTotalTime();
    }


    private void showDisplay() {
        llPlayInfo.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
    }


    /**
     * 当前红心按钮点击事件处理
     */
    private void onRedHeartButtonClicked() {
        // Taps are ignored while the heart animation runs, and logged-out users get the login
        // dialog instead.
        if (ivFav.isDoingFavAnim()) {
            return;
        }
        if (!FMApp.getFMApp().getAccountManager().isLogin()) {
            GuideDialogUtils.showLoginDialog(mContext, 0, false, null);
            return;
        }
        Songs.Song song = getPlayingChannelSong();

        String sid = song.sid;
        // Toggles from the song's current state. A like shows a toast, logs the action and adds
        // both the offline song and its id; an unlike logs and removes both.
        boolean doLike = !song.isLike();
        if (doLike) {
            // 喜欢当前歌曲
            CustomToasts.MakeText(mContext, mContext.getResources().getString(R.string.str_song_heart)).show();
            ActionLogManager.getInstance().sendLikeActionLog(sid, "", MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL);
            RedHeartAddRemoveUtil.addRedHeart(new OfflineSong(song));
            RedHeartIdUtils.appendRedHeartId(sid);
        } else {
            // 取消喜欢当前歌曲
            ActionLogManager.getInstance().sendUnLikeActionLog(sid, "", MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL);
            RedHeartAddRemoveUtil.removeRedHeart(sid);
            RedHeartIdUtils.removeRedHeartId(sid);
        }
        // The manager's like state is updated too, so a later doUpdateLikeButton reads the new
        // value.
        doUpdateLikeButtonWithAnim(doLike);
        ChannelSongManager.getInstance().updateLikeStatus(doLike);
    }

    private Songs.Song getPlayingChannelSong() {
        return ChannelSongManager.getInstance().getPlayingChannel();
    }

    public void doUpdateLikeButtonWithAnim(boolean like) {
        ivFav.doUpdateLikeButtonWithAnim(like);
    }

    /**
     * Sets the heart without animation from the playing song's like flag; with no playing song it
     * does nothing.
     */
    public void doUpdateLikeButton() {
        Songs.Song song = getPlayingChannelSong();
        if (song == null) return;
        boolean like = song.isLike();
        ivFav.updateLikedStatus(like);
    }

    private void updateViewByUiMode() {
    }
    /**
     * Marquee scrolling needs a single line and focus, hence requestFocus. Otherwise the text
     * wraps up to maxLines and ends with an ellipsis.
     */
    private void setMarqueeEnable(TextView tv, boolean isFocused,int maxLines) {
        if (isFocused){
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tv.requestFocus();
        }else {
            tv.setSingleLine(false);
            tv.setMaxLines(maxLines);
            tv.setEllipsize(TextUtils.TruncateAt.END);
        }


    }

    /**
     * Passes the container through to the pinned-header list.
     */
    public void setVgContainer(ViewGroup viewGroup) {
        rvChannelType.setVgContainer(viewGroup);
    }

}
