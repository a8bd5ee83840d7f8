/*
 * Drives the channel page by building a ChannelView, routing its card gestures and clicks back
 * here, loading the channel index from the network and reacting to playback events posted on
 * FMBus. A successful fetch is stored as JSON in shared preferences, and showNoData reads that
 * copy back when a fetch fails. Play, switch and ban each first ask ServiceUtils whether the
 * playback service is on a channel. If it is not, they build a one-song PlayList from
 * ChannelSongManager's cached channel and hand it to the service, restarting the service through
 * activityListener when none is running. The constructor registers on FMBus, so onDestroy must be
 * called to unregister.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolix.ironcard.interfaces.CardBanEndListener;
import com.calrolix.ironcard.interfaces.CardScrollBackListener;
import com.calrolix.ironcard.interfaces.CardSwitchEndListener;
import com.calrolix.ironcard.interfaces.ChannelTypeChangedListener;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.CacheChannel;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.apimodel.ExpandGroupItem;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.model.PlayList;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newview.model.ChannelPageEntity;
import com.talderex.radio.newview.model.GenreGroupsEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.utils.ChannelListChangeManager;
import com.talderex.radio.newview.utils.ChannelPlayHelper;
import com.talderex.radio.newview.utils.ChannelSongManager;
import com.talderex.radio.newview.utils.VibrateUtil;
import com.talderex.radio.newview.view.ChannelView;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.adapter.ChannelTypeAdapter2;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.ui.fragment.artist.ArtistChooseDialog;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.LinkedList;
import java.util.List;

public class ChannelPresenter extends BasePresenter<ChannelPageEntity> implements ChannelTypeAdapter2.OnHeaderClickListener, ChannelTypeAdapter2.OnChildClickListener {

    private ChannelView channelView;
    /**
     * Two-element pair of group position and child position used to highlight the playing row; a
     * child of -1 marks a header channel. It stays null until ChannelListChangeManager or a bus
     * event supplies it, and the adapter update is skipped while it is null.
     */
    private int[] playingPosition;
    /**
     * Toggled by updateChannelType; cardClick forces it back to false when it returns the view to
     * the initial mode from modes 1 or 2.
     */
    private boolean isChannelTypeMode;
    private ApiTaskUtils apiTaskUtils;
    private PlayActivityListener activityListener;
    /**
     * Captured by addHeadData from group 0 (id -10 for this one, id 0 for privateChannel); both
     * stay null until the first successful fetch, so header clicks and initPlayInfo return early
     * before that.
     */
    private Channels.Channel recommendChannel;
    private Channels.Channel privateChannel;
    /**
     * Set only on a successful fetch; loading from the cached copy leaves it false, so a later
     * network change still triggers a refetch.
     */
    private boolean isLoadChannelData;


    public ChannelPresenter(final Context context) {
        super(context);
        //初始化 ChannelView
        mView = new ChannelView(mContext);
        channelView = (ChannelView) mView;
        FMBus.getInstance().register(this);
        if (getRealView() != null) {
            // One listener for the whole view; onClick picks the action from the clicked child's
            // id.
            getRealView().setOnClickListener(this::onClick);
        }
        setSwitchEndListener(() -> switchEnd());
        setCardBanEndListener(() -> banEnd());
        setCardClickListener(v -> cardClick());
        setCardScrollBackListener(this::cardBack);
        setChannelTypeChangedListener((boolean isOpenChanelTypeList) -> updateChannelType());
        // The fetch in init completes later, so on first creation initPlayInfo finds
        // recommendChannel still null and returns unless the view already has play info.
        init();
    }

    @Override
    public void init() {
        initChannelTypeList();
        initPlayInfo();
    }

    private void initChannelTypeList() {
        // Copies the shared position only when one exists, so an earlier value is not overwritten
        // with null.
        if (ChannelListChangeManager.getPlayingPosition() != null) {
            playingPosition = ChannelListChangeManager.getPlayingPosition();
        }
        fetchDataFromNet();
    }

    private void initPlayInfo() {
        // Called from init, from setData and on player completion; when the view cannot restore
        // play info, the recommend channel is prepared instead, otherwise the existing card is
        // shown.
        if (!getRealView().initPlayInfo()) {
            if (recommendChannel == null) return;
            // mContext is cast to PlayActivityListener here and in the header and child click
            // handlers, so the hosting context must implement it or a ClassCastException follows.
            ChannelPlayHelper.prepareCollectionHz(mContext, recommendChannel, (PlayActivityListener) mContext);
        } else {
            getRealView().initCardView();
        }
    }

    public void cardClick() {
        ChannelView realView = getRealView();
        if (realView == null) return;
        // Modes 1 and 2 return to the initial card, mode 0 shows lyrics, and any other value does
        // nothing.
        int currentMode = realView.getCurrentMode();
        switch (currentMode) {
            case 1:
            case 2:
                channelView.showInitialMode();
                isChannelTypeMode = false;
                break;
            case 0:
                channelView.showSongLyrics();
                break;
        }
    }

    /**
     * Runs when the card is scrolled backwards: a toast and a vibration, then the same stats event
     * as switchEnd but with switch_type 1 instead of 0.
     */
    private void cardBack() {
        CustomToasts.MakeText(mContext, mContext.getResources().getString(R.string.str_can_not_back)).show();
        VibrateUtil.vibrateDefault();
        JsonObject obj = new JsonObject();
        obj.addProperty("switch_type", 1);
        StaticsUtils.recordEvent(mContext, "MHz_switch_remind_view", obj);
    }


    protected void fetchDataFromNet() {
        // Each call creates a new ApiTaskUtils, so a refetch replaces the previous instance.
        apiTaskUtils = new ApiTaskUtils<ChannelPageEntity>(mContext);
        apiTaskUtils.setPreparListener(this::loading);
        apiTaskUtils.fetchDataFromNet(() -> FMApp.getFMApp().getFmApi().getIndexChannels(),
                (ApiTaskUtils.SuccessListener<ChannelPageEntity>) data -> {
            // The bus event goes out before addHeadData, so listeners hear of the data before this
            // view shows it, and the load flag is set last.
            FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CHANNEL_DATA_PREPARED));
            addHeadData(data);
            isLoadChannelData = true;
        });
        // A failed fetch falls back to the JSON that addHeadData saved; hideLoadingView runs in
        // either case.
        apiTaskUtils.setFailListener(e -> showNoData());
        apiTaskUtils.setFinallyListener(this::hideLoadingView);
    }


    @Override
    public void showNoData() {
        // Without a saved copy the default is returned and the isEmpty check skips parsing,
        // leaving the view as it was.
        String channelJson = SharedPreferenceUtils.getString(mContext, "key_channel_list_data", "");
        if (!channelJson.isEmpty()) {
            ChannelPageEntity channelPageEntity = new Gson().fromJson(channelJson, ChannelPageEntity.class);
            setData(channelPageEntity);
        }
    }

    @Override
    public void setData(ChannelPageEntity dataEntity) {
        // Data goes in first, then both click listeners, then initPlayInfo now that
        // recommendChannel may be set, and last the playing row is highlighted.
        mView.setData(dataEntity);
        channelView.setOnChildClickListener(this);
        channelView.setonHeaderClick(this);
        initPlayInfo();
        if (playingPosition == null) return;
        channelView.channelTypeAdapter.updatePlayState(playingPosition[0], playingPosition[1]);
    }

    /**
     * 给二级列表加上几个头部条目，私人频道和真心频道
     */
    private void addHeadData(ChannelPageEntity channelPageEntity) {
        // Each channel of group 0 becomes a genre group inserted at the same index, so the header
        // entries lead the list in order; with two channels of ids 0 and -10, they take slots 0
        // and 1 and existing groups shift down by two. groups must hold at least one entry.
        for (int i = 0; i < channelPageEntity.groups.get(0).chls.size(); i++) {
            GenreGroupsEntity genreGroupsEntity = new GenreGroupsEntity();
            Channels.Channel channel = channelPageEntity.groups.get(0).chls.get(i);
            genreGroupsEntity.groupName = channel.name;
            genreGroupsEntity.groupId = channel.id;
            genreGroupsEntity.cover = channel.cover;
            channelPageEntity.genreGroups.add(i, genreGroupsEntity);
            if (channel.id == 0) {
                privateChannel = channel;
            } else if (channel.id == -10) {
                recommendChannel = channel;
            }
        }
        Gson gson = new Gson();
        // Serialised after the insertion, so the cached copy already has the header entries;
        // showNoData does not pass through here, which leaves privateChannel and recommendChannel
        // null when only the cache is used.
        String json = gson.toJson(channelPageEntity, ChannelPageEntity.class);
        SharedPreferenceUtils.putString(mContext, "key_channel_list_data", json);
        setData(channelPageEntity);
    }

    /**
     * 暂停当前频道并执行不喜欢
     */
    private void doBan() {
        if (mView == null) return;
        if (getRealView() != null) {
            // The channel is paused before the view runs its ban step.
            getRealView().pauseChannel();
            getRealView().doBan();
        }
    }

    private void setCardClickListener(View.OnClickListener listener) {
        if (getRealView() != null) {
            getRealView().setCardClickListener(listener);
        }
    }

    private void setCardBanEndListener(CardBanEndListener listener) {
        if (getRealView() != null) {
            getRealView().setBanEndListener(listener);
        }
    }

    private void setCardScrollBackListener(CardScrollBackListener listener) {
        if (getRealView() != null) {
            getRealView().setCardScrollBackListener(listener);
        }
    }

    private void setChannelTypeChangedListener(ChannelTypeChangedListener listener) {
        if (getRealView() != null) {
            getRealView().setChannelTypeChangedListener(listener);
        }
    }

    private void initChannel(Songs.Song songInfo) {
        ((ChannelView) mView).initChannel(songInfo);
    }

    private void setSwitchEndListener(CardSwitchEndListener listener) {
        if (getRealView() != null) {
            getRealView().setSwitchEndListener(listener);
        }
    }

    /**
     * Returns null whenever mView is not a ChannelView; getCurrentMode, updateLikeButton and
     * setContainer call through it without a null check.
     */
    private ChannelView getRealView() {
        if (mView instanceof ChannelView) {
            return (ChannelView) mView;
        }
        return null;
    }

    /**
     * 切换频道面板和当前频道显示情况
     */
    public void updateChannelType() {
        // The view is switched according to the current flag and only then is the flag inverted,
        // so two calls in a row return to the starting mode.
        if (isChannelTypeMode) {
            if (getRealView() != null) {
                getRealView().showInitialMode();
            }
        } else {
            if (getRealView() != null) {
                getRealView().showChannelType();
            }
        }
        isChannelTypeMode = !isChannelTypeMode;
    }

    /**
     * 切换频道回调
     */
    private void updateChannel() {
        // Runs on each metadata change: when the service is not on a channel the card is paused,
        // otherwise it is refilled from the current song and the like button refreshed.
        if (!ServiceUtils.isChannel()) {
            pauseChannel();
            return;
        }
        this.initChannel(ServiceUtils.getSongInfo());
        updateLikeButton();
    }

    private void pauseChannel() {
        if (getRealView() != null) {
            getRealView().pauseChannel();
        }
    }

    private void playChannel() {
        if (getRealView() != null) {
            getRealView().playChannel();
        }
    }

    private void switchEnd() {
        // Without a network connection the method returns after the toast, before pausing and
        // before the stats event.
        if (!NetworkManager.isConnected(mContext)) {
            CustomToasts.MakeText(mContext, mContext.getText(R.string.dialog_network_unavailable)).show();
            return;
        }
        if (getRealView() != null) {
            getRealView().pauseChannel();
        }
        // The card click listener is set again after a switch so taps keep reaching cardClick.
        setCardClickListener(v -> cardClick());//切频道后重新设置卡片点击事件
        if (ServiceUtils.isChannel()) {
            ServiceUtils.next();
        } else {//service不是频道，模拟切换
            CacheChannel cacheChannel = ChannelSongManager.getInstance().getCacheChannel();
            // The cached channel's playlist is overwritten with a single-song array holding the
            // first queued song; channelList must not be empty here, since LinkedList.getFirst
            // throws on an empty list.
            LinkedList<Songs.Song> channelList = ChannelSongManager.getInstance().getChannelList();
            if (cacheChannel != null) {
                PlayList playList = cacheChannel.playList;
                playList.songs = new Songs.Song[]{channelList.getFirst()};
                playList.updateTime = System.currentTimeMillis();
                if (ServiceUtils.getPlaybackService() == null) {
                    // When no service is running and no activityListener is set, the method
                    // returns and the stats event below is not recorded.
                    if (activityListener == null) return;
                    // The continuation is stored first so it runs once the restarted service
                    // connects.
                    activityListener.setConnectedListener(() -> continuePlayNextChannel(playList));
                    activityListener.onRestartService();
                } else {
                    continuePlayNextChannel(playList);
                }
            }
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("switch_type", 0);
        StaticsUtils.recordEvent(mContext, "MHz_switch_remind_view", obj);
    }

    private void continuePlayNextChannel(PlayList playList) {
        // The one-song list is loaded into the service with its update time and the play params
        // replaced before next, so next moves within that list.
        ServiceUtils.getPlaybackService().updateChannelSongList(playList.songs, 0, 1, playList.updateTime);
        ServiceUtils.getPlaybackService().updatePlayParams(playList, true);
        ServiceUtils.next();
    }

    private void banEnd() {
        setCardClickListener(v -> cardClick());//不喜欢后重新设置卡片点击事件
        // The song is removed from ChannelSongManager first, in both the channel and the simulated
        // path.
        ChannelSongManager.getInstance().removeChannel();
        if (ServiceUtils.isChannel()) {//service在播频道,直接不喜欢
            // The track id is read before ban, so the stats event names the song being banned.
            sendBanEventMsg(ServiceUtils.getTrackId());
            ServiceUtils.ban();
        } else {//service不是频道，模拟不喜欢
            CacheChannel cacheChannel = ChannelSongManager.getInstance().getCacheChannel();
            LinkedList<Songs.Song> channelList = ChannelSongManager.getInstance().getChannelList();
            if (cacheChannel != null) {
                PlayList playList = cacheChannel.playList;
                playList.songs = new Songs.Song[]{channelList.getFirst()};
                playList.updateTime = System.currentTimeMillis();
                if (ServiceUtils.getPlaybackService() == null) {
                    if (activityListener == null) return;
                    activityListener.setConnectedListener(() -> continueBanChannel(playList));
                    activityListener.onRestartService();
                } else {
                    continueBanChannel(playList);
                }
            }
        }
    }

    /**
     * Same order as the channel path of banEnd, but only after the one-song playlist has been
     * loaded into the service.
     */
    private void continueBanChannel(PlayList playList) {
        ServiceUtils.getPlaybackService().updateChannelSongList(playList.songs, 0, 1, playList.updateTime);
        ServiceUtils.getPlaybackService().updatePlayParams(playList, true);
        sendBanEventMsg(ServiceUtils.getTrackId());
        ServiceUtils.ban();
    }

    private void sendBanEventMsg(String sid) {
        JsonObject obj = new JsonObject();
        obj.addProperty("song_id", sid);
        StaticsUtils.recordEvent(mContext, "MHz_unlike_click", obj);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play:
                playClick();
                break;
            case R.id.ll_grade:
                // Grading opens only while a channel song is playing.
                if (ChannelSongManager.getInstance().getPlayingChannel() != null) {
                    UIUtils.startSongGrade(mContext);
                }
                break;
            case R.id.lav_ban:
                doBan();
                break;
            case R.id.tv_channel:
                updateChannelType();
                break;
            case R.id.tv_song_name:
                seeSongDetail();
                break;
            case R.id.tv_song_artist:
                toArtistDetail();
                break;
        }
    }

    private void seeSongDetail() {
        Songs.Song songInfo = ChannelSongManager.getInstance().getPlayingChannel();
        if (songInfo != null) {
            // mContext must be an Activity for this cast, as in seeArtist.
            UIUtils.startSingleSongActivity((Activity) mContext, songInfo.sid, songInfo.ssid, 1);
        }
    }

    private void toArtistDetail() {
        Songs.Song songInfo = ChannelSongManager.getInstance().getPlayingChannel();
        if (songInfo == null) return;
        final List<Singer> singers = songInfo.singers;
        // A song with no singers does nothing.
        if (singers == null || singers.size() < 1) {
            return;
        }
        chooseArtist(singers);
    }

    private void chooseArtist(final List<Singer> singers) {
        // A single singer opens directly; with several, a dialog lists them and the chosen index
        // opens that singer, then the dialog is dismissed.
        if (singers.size() == 1) {
            seeArtist(0, singers);
        } else {
            final ArtistChooseDialog artistChooseDialog = new ArtistChooseDialog(mContext,
                    Converter.convertSingerToSimilarArtists(singers));
            artistChooseDialog.setOnItemClicked(new ArtistChooseDialog.OnItemClicked() {
                @Override
                public void onClick(int position) {
                    seeArtist(position, singers);
                    artistChooseDialog.dismiss();
                }
            });
            artistChooseDialog.show();
        }
    }

    private void seeArtist(int position, List<Singer> singers) {
        Singer singer = singers.get(position);
        if (singer != null) {
            final String id = singer.id;
            // Singers with a null or empty id are skipped without feedback.
            if (id != null && !id.isEmpty()) {
                UIUtils.startArtistActivity((Activity) mContext, false, id, -1);
            }
        }
    }

    private void playClick() {
        // The playing state is read once before the branch; on a channel it toggles pause and
        // play.
        boolean isPlaying = ServiceUtils.isPlaying();
        if (ServiceUtils.isChannel()) {
            if (isPlaying) pause();
            else play();
        } else {//service不是频道，模拟播放
            CacheChannel cacheChannel = ChannelSongManager.getInstance().getCacheChannel();
            LinkedList<Songs.Song> channelList = ChannelSongManager.getInstance().getChannelList();
            if (cacheChannel != null) {
                PlayList playList = cacheChannel.playList;
                playList.songs = new Songs.Song[]{channelList.getFirst()};
                playList.updateTime = System.currentTimeMillis();
                if (ServiceUtils.getPlaybackService() == null) {
                    if (activityListener == null) return;
                    activityListener.setConnectedListener(() -> continuePlayChannel(playList));
                    activityListener.onRestartService();
                } else {
                    continuePlayChannel(playList);
                }
            } else {
                // With no cached channel the simulated path falls back to plain play.
                play();
            }
        }
    }

    private void continuePlayChannel(PlayList playList) {
        ServiceUtils.getPlaybackService().updateChannelSongList(playList.songs, 0, 1, playList.updateTime);
        // Unlike the switch and ban paths, this one hands the list over with switchPlaylist
        // instead of calling next or ban.
        ServiceUtils.switchPlaylist(playList);
    }

    public void pause() {
        ServiceUtils.pause();
    }


    public void setActivityListener(PlayActivityListener activityListener) {
        this.activityListener = activityListener;
    }

    /**
     * 开启service，连接成功后才能开始播放
     */
    public void play() {
        // Plays at once when a service exists; otherwise the play is deferred until the restarted
        // service connects, and nothing happens if activityListener is unset.
        if (ServiceUtils.hasPlaybackService()) {
            doPauseClickConnected(); //播放歌曲
        } else {
            if (activityListener == null) return;
            activityListener.setConnectedListener(() -> doPauseClickConnected());
            activityListener.onRestartService();
        }
    }


    private void doPauseClickConnected() {
        ServiceUtils.play();
    }

    @Override
    public void onHeaderClick(ChannelTypeAdapter2 adapter, RecyclerView.ViewHolder holder, int position) {
        // The header view type is the group id, so 0 and -10 match the private and recommend
        // channels that addHeadData put at the front.
        int genericPos = adapter.getRealPosition(position);
        int headerViewType = adapter.getHeaderViewType(genericPos);//某一组的id
        if (headerViewType == 0) {//私人频道
            // A logged-out user gets the login dialog and the method returns before expanding or
            // logging.
            if (!FMApp.getFMApp().getAccountManager().isLogin()) {
                GuideDialogUtils.showLoginDialog(mContext, 0, false, null);
                return;
            }
            if (privateChannel == null) return;
            ChannelPlayHelper.playPrivateHz(mContext, privateChannel, (PlayActivityListener) mContext);
            // Header channels record the raw position with child -1, and only regular groups are
            // scrolled to below.
            ChannelListChangeManager.setPlayingPosition(position, -1);
        } else if (headerViewType == -10) {//真心频道
            if (recommendChannel == null) return;
            ChannelPlayHelper.playCollectionHz(mContext, recommendChannel, (PlayActivityListener) mContext);
            ChannelListChangeManager.setPlayingPosition(position, -1);
        }

        adapter.switchExpand(position);
        if (headerViewType != 0 && headerViewType != -10) {
            channelView.channelScrollTo(genericPos);
        }
        List<ExpandGroupItem<GenreGroupsEntity, Channels.Channel>> data = adapter.getData();
        JsonObject obj = new JsonObject();
        // The group name is looked up by the raw position, not genericPos; when that index is out
        // of range the event is sent without a location.
        if (data != null && data.size() > position) {
            GenreGroupsEntity parent = data.get(position).getParent();//头布局的position
            obj.addProperty("location", parent.groupName);
        }
        StaticsUtils.recordEvent(mContext, "MHz_classifypage_click", obj);
    }

    @Override
    public void updatePlayState(int position) {
    }

    @Override
    public void onChildClick(ChannelTypeAdapter2 adapter, RecyclerView.ViewHolder holder, int position, int adapterPosition) {
        Channels.Channel channel = adapter.getData().get(position).getChildList().get(adapterPosition);
        // Tapping the channel that is already playing does nothing, judged by comparing the
        // service's playlist id with the channel id.
        if (ServiceUtils.isPlaying() && ServiceUtils.getPlayListId() == channel.id) {
            return;
        }
        ChannelPlayHelper.playHz(mContext, channel, (PlayActivityListener) mContext);
        ChannelListChangeManager.setPlayingPosition(position, adapterPosition);
        JsonObject obj = new JsonObject();
        obj.addProperty("location", channel.name);
        StaticsUtils.recordEvent(mContext, "MHz_classifypage_click", obj);
    }

    public int getCurrentMode() {
        return getRealView().getCurrentMode();
    }

    /**
     * 更新喜欢按钮的状态
     */
    private void updateLikeButton() {
        getRealView().doUpdateLikeButton();
    }

    /**
     * Both network callbacks refetch only until the first successful load.
     */
    public void onChangeToMobile() {
        if (!isLoadChannelData) fetchDataFromNet();
    }

    public void onChangeToWifi() {
        if (!isLoadChannelData) fetchDataFromNet();
    }

    public void onDestroy() {
        FMBus.getInstance().unregister(this);
    }

    /**
     * FMBus calls this on the main thread; the card follows the service's play, pause, error and
     * completion events.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            case FMBus.BUS_ID_META_CHANGE:
                updateChannel();
                break;
            case FMBus.BUS_ID_UPDATE_CHANNEL_SONG_FAV_STATUS://更新喜欢的按钮状态
                updateLikeButton();
                break;
            case FMBus.BUS_ID_PLAYER_START:
                // A start event only plays the card when the service is on a channel, since a
                // playlist start is reported through the same event.
                if (!ServiceUtils.isChannel()) pauseChannel();
                else playChannel();
                break;
            case FMBus.BUS_ID_PLAYER_COMPLETE:
                initPlayInfo();
                break;
            case FMBus.BUS_ID_PLAYER_PAUSE:
                pauseChannel();
                break;
            case FMBus.BUS_ID_PLAYER_PLAY_ERROR:
                pauseChannel();
                break;
            case FMBus.BUS_KEY_CHANNEL_LIST_STATUS_CHANGED:
                // The new position pair comes in the event's bundle and replaces the stored one,
                // even when it is null.
                playingPosition = event.data.getIntArray("key_channel_list_ststus_change");
                if (playingPosition == null) return;
                channelView.channelTypeAdapter.updatePlayState(playingPosition[0], playingPosition[1]);
                break;
        }
    }

    public ChannelView getChannelView() {
        return channelView;
    }

    public void setContainer(ViewGroup vgContainer) {
        if (mView == null) return;
        // Uses getRealView without a null check, so mView must be a ChannelView here.
        getRealView().setVgContainer(vgContainer);
    }
}
