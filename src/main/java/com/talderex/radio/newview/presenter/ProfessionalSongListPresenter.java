package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.ProfessionalSongListView;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.ui.programme.NewSongListDetailAdapter;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

public class ProfessionalSongListPresenter extends BasePresenter<Programme>{

    private PlaybackListManager playbackListManager;

    /**
     * List type handed to the playback manager and compared against it to tell whether this list
     * is the one now playing.
     */
    private int type;

    private NetworkManager networkManager;

    private PlayActivityListener activityListener;

    private ProfessionalSongListView songListView;

    private Programme programme;

    private String TAG = getClass().getName();

    /**
     * Borrowed from the view in init, so it is null until init has run.
     */
    public NewSongListDetailAdapter adapter;

    /**
     * When set, each playback start also records a search-programme statistics event.
     */
    private boolean isFromSearch;

    public ProfessionalSongListPresenter(Context context,int type,boolean isFromSearch, PlayActivityListener activityListener) {
        super(context);
        this.type = type;
        this.activityListener = activityListener;
        this.isFromSearch = isFromSearch;
        mView = new ProfessionalSongListView(mContext,type);
    }

    @Override
    public void init() {
        // The cast holds because the constructor always creates a ProfessionalSongListView.
        songListView = (ProfessionalSongListView)mView;
        adapter = songListView.adapter;
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();
        networkManager = FMApp.getFMApp().getNetworkManager();
        // Pushes whatever setProgramme stored earlier into the view.
        setData(programme);
        songListView.setItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(int position, View view) {
                if (checkCanPlay(position)) {
                    handleItemClick(position,false);
                }else {
                    CustomToasts.MakeText(mContext, mContext.getText(R.string.copyright_tip)).show();
                }
            }

        });
    }

    @Override
    public void setData(Programme data) {
        programme = data;
        songListView.setData(programme);
    }

    @Override
    public void updatePlayState(int errorStaus) {

    }

    @Override
    public void showNoData() {

    }

    /**
     * Reads the adapter's row, so position must be a valid adapter index; any status other than 1
     * or 2 counts as playable.
     */
    private boolean checkCanPlay(int position) {
        OfflineSong song = adapter.getData().get(position);
        int status = song.status;
        // 0正常状态 1无版权
        if (status == 1 ) {
            return false;
        }else if (status == 2) { // 在线无版权

            return false;
        }else {
            return true;
        }
    }

    private void handleItemClick(final int position,boolean isShuffle) {
        // Indexes programme.songs with the same position used on the adapter data, so the two
        // lists must be in the same order.
        OfflineSong currentSong = programme.songs.get(position);
        if (QQMusicUtil.isShowQQMusicDialog(currentSong)) {
            QQMusicUtil.showQQMusicAlert((FragmentActivity)mContext);
        } else {
            // An offline song with online playback disallowed plays only the songs stored offline,
            // so the queue never needs the network.
            if (currentSong.isOffline() && !networkManager.canPlayOnline(mContext)) {
                final List<OfflineSong> offlineSongsInCurrentSongList = getOfflineSongsInCurrentSongList();
                if (offlineSongsInCurrentSongList != null && !offlineSongsInCurrentSongList.isEmpty()) {
                    String sid = currentSong.sid;
                    // The queue is re-indexed by sid. For example, with rows A (offline), B
                    // (online) and C (offline), tapping C at position 2 builds [A, C], and
                    // playIndex becomes 1. If the sid is not found, playback starts at 0.
                    int playIndex = 0;
                    for (int i = 0; i < offlineSongsInCurrentSongList.size(); i++) {
                        OfflineSong song = offlineSongsInCurrentSongList.get(i);
                        if (song.sid.equals(sid)) {
                            playIndex = i;
                        }
                    }
                    playProgramme(offlineSongsInCurrentSongList, playIndex, true,isShuffle);
                } else {
                    Toaster.show("离线歌曲列表为空");
                }
            } else if (!NetworkManager.isWifiConnected(mContext) && !networkManager.canPlayOnline(mContext)) {
                if (NetworkManager.isMobileConnected(mContext) && !networkManager.canPlayOnline(mContext)) {
                    new NetworkOpenTipDialog().showOpenMobileNetDialog(mContext, false)
                            .setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {

                                @Override
                                public void onOkClicked() {
                                    playProgramme(adapter.getData(), position, false,isShuffle);

                                }
                            });
                } else {
                    if (!NetworkManager.isConnected(mContext)) {
                        Toaster.show(mContext.getString(R.string.check_net_work));
                    }
                }
            } else {
                playProgramme(adapter.getData(), position, false,isShuffle);
            }
            // Runs right away on every non-QQ-Music path, even while the mobile-data dialog is
            // still waiting for the user.
            updatePlayIndicator();
        }
    }

    private void playProgramme(List<OfflineSong> songs, int position, boolean isOffline,boolean isShuffle) {
        if (songs != null && !songs.isEmpty()) {
            // The mobile-data warning is shown only for online queues.
            if (NetworkManager.isMobileConnected(mContext)) {
                if (!isOffline) {
                    Toaster.show(mContext.getString(R.string.using_mobile_network));
                }
            }
            List<Songs.Song> songList = Converter.convertOfflineSongListToSongList(songs);
            for (Songs.Song song : songList) {
                LogUtils.d(TAG, "islike:" + song.isLike() + " offline:" + song.offline + " status:" + song.status + " title:" + song.title + "singers:" + song.singers + " partnerSourcesJson:" + song.partnerSourcesJson);
            }
            // The current time is passed along with the converted list, the start position and
            // this programme.
            FMApp.getFMApp().getPlaybackListManager().switchToOnLineProgramme(type, songList, position, System.currentTimeMillis(), programme, activityListener);
            // 统计从搜索进入的歌单播放
            if (isFromSearch) {
                StaticsUtils.recordEvent(mContext, "play_search_programme", String.valueOf(programme.id));
            }
            // 保存列表播放的播放顺序
            SharePreferenceForSongListPlayOrder.setOrder(isShuffle? 1:0);
        } else {
            Toaster.show("歌单播放列表为空");
        }
    }

    private void updatePlayIndicator() {
        if (adapter == null) {
            return;
        }
        // Highlights the row of the service's current track only when this list is the active
        // playback list; otherwise -1 clears the highlight.
        if (isCurrentPlaying()) {
            int playIndicatorIndex = getPlayIndicatorIndex(ServiceUtils.getTrackId());
            // If the playing track is not in this list, the highlight falls back to the first row
            // rather than none.
            if (playIndicatorIndex < 0) {
                playIndicatorIndex = 0;
            }
            adapter.setCheckedItem(playIndicatorIndex);
        } else {
            adapter.setCheckedItem(-1);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the first adapter row whose sid matches, or -1 for a null sid, an empty list or no
     * match.
     */
    private int getPlayIndicatorIndex(String sid) {
        if (sid != null) {
            List<OfflineSong> songList = adapter.getData();
            if (songList != null && songList.size() > 0) {
                for (int i = 0; i < songList.size(); i++) {
                    OfflineSong song = songList.get(i);
                    if (sid.equals(song.sid)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    private boolean isCurrentPlaying() {
        // Needs programme to be non-null; both the list type and the programme id must match the
        // manager's.
        return playbackListManager.getPlaybackListType() == type && playbackListManager.getPlaybackListId() == programme.id;
    }

    private List<OfflineSong> getOfflineSongsInCurrentSongList() {
        List<OfflineSong> offlineSongs = new ArrayList<>();
        for (OfflineSong song : adapter.getData()) {
            // Only songs with offline equal to 1 are kept, so the result is empty, never null,
            // when none are stored.
            if (song.offline == 1) {
                offlineSongs.add(song);
            }
        }
        return offlineSongs;
    }

    /**
     * Updates the like flag of the first song whose sid matches, then refreshes and stops. A null
     * or empty sid, or a missing programme, does nothing.
     */
    public void changeRedHeart(String sid, boolean isLike) {
        if (sid != null && !sid.isEmpty()) {
            if (programme != null && programme.songs != null) {
                List<OfflineSong> songs = programme.songs;
                for (int i = 0, size = songs.size(); i < size; i++) {
                    OfflineSong offlineSong = songs.get(i);
                    if (offlineSong.sid.equals(sid)) {
                        offlineSong.like = isLike? 1:0;
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Redraws all rows whatever the flag says.
     */
    public void updateState(boolean updatePlayIndicator) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Of the metadata, only sid and isLike are applied; the play highlight is then recomputed
     * because the track may have changed.
     */
    public void updateMeta(String sid, String title, String singer, boolean isLike, boolean isUpdatePlayState) {
        changeRedHeart(sid, isLike);
        updatePlayIndicator();
    }

    /**
     * The service connection changes what ServiceUtils reports as the current track, so the
     * highlight is recomputed.
     */
    public void updateServiceConnected() {
        updatePlayIndicator();
    }

    public void updateServiceDisconnected() {
        updatePlayIndicator();
    }

    public void setVgContainer(ViewGroup vgContainer) {
        ((ProfessionalSongListView)mView).setVgContainer(vgContainer);
    }

    /**
     * Only stores the programme without updating the view; init or setData is what pushes it to
     * the screen.
     */
    public void setProgramme(Programme programme) {
        this.programme = programme;
    }
}
