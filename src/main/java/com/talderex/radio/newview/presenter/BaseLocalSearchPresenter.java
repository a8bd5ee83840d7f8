package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.newview.utils.SongListPlayManager;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.RedHeartSearchView;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.utils.ServiceUtils;

import java.util.List;

public abstract class BaseLocalSearchPresenter extends BasePresenter<List<OfflineSong>>
        implements OnItemClickListener {

    /**
     * Passed on to the play manager when a tapped song is played.
     */
    protected int programmeType;
    protected EmptyEntity emptyEntity;
    protected RedHeartSearchView redHeartSearchView;

    public BaseLocalSearchPresenter(Context context, int programmeType) {
        super(context);
        this.programmeType = programmeType;
    }

    @Override
    public void init() {
        mView = new RedHeartSearchView(mContext);
        redHeartSearchView = (RedHeartSearchView) mView;
        redHeartSearchView.setOnItemClickListener(this);
    }

    /**
     * Runs the subclass search on the calling thread and shows the result right away.
     */
    public void onSearch(String keywords) {
        List<OfflineSong> songs = getSearchSongsByKeywords(keywords);
        setData(songs);
    }

    @Override
    public void showNoData() {
        mView.showNoData();
    }

    @Override
    public void setData(List<OfflineSong> data) {
        // The indicator is refreshed after each new data set because row positions change.
        mView.setData(data);
        updatePlayIndicator();
    }

    public abstract List<OfflineSong> getSearchSongsByKeywords(String keywords);

    @Override
    public void onItemClick(int position, View view) {
        // The tapped row's data is used as a Songs.Song; a null entry is ignored.
        Songs.Song song = (Songs.Song) redHeartSearchView.adapter.getData().get(position);
        if (song == null) {
            return;
        }
        // When the QQ Music prompt applies, the song is not played and the play marker is not
        // updated.
        if (QQMusicUtil.isShowQQMusicDialog(song)) {
            QQMusicUtil.showQQMusicAlert((FragmentActivity) mContext);
            return;
        }
        if (song.status == 0) {
            song.from = "from_search";
            SongListPlayManager.getInstance().playSingleSong(song, (PlayActivityListener) mContext, programmeType);
        } else {
            CustomToasts.MakeText(mContext, mContext.getText(R.string.copyright_tip)).show();
        }
        updatePlayIndicator();
    }

    /**
     * No-op until the adapter exists; -1 from the lookup means no row is marked.
     */
    public void updatePlayIndicator() {
        if (redHeartSearchView.adapter == null) {
            return;
        }
        String currentTrackId = ServiceUtils.getTrackId();
        int checkedPosition = getPlayIndicatorIndex(currentTrackId);
        redHeartSearchView.adapter.setCheckedItem(checkedPosition);
        redHeartSearchView.adapter.notifyDataSetChanged();
    }

    /**
     * Only the first song with a matching sid is changed, set to 1 when liked and 0 otherwise, and
     * the list is redrawn only when a match is found.
     */
    public void changeRedHeart(String sid, boolean isLiked) {
        if (sid == null || sid.isEmpty()) {
            return;
        }
        if (redHeartSearchView.adapter == null) {
            return;
        }
        List<OfflineSong> songs = redHeartSearchView.adapter.getData();
        if (songs == null) {
            return;
        }
        int size = songs.size();
        for (int i = 0; i < size; i++) {
            OfflineSong song = songs.get(i);
            if (song.sid.equals(sid)) {
                song.like = isLiked ? 1 : 0;
                redHeartSearchView.adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Linear scan that returns the first position whose sid equals the current track id, or -1
     * when the id is null, the list is empty, or nothing matches.
     */
    private int getPlayIndicatorIndex(String currentTrackId) {
        if (currentTrackId == null) {
            return -1;
        }
        List<OfflineSong> songs = redHeartSearchView.adapter.getData();
        if (songs == null || songs.size() <= 0) {
            return -1;
        }
        int size = songs.size();
        int checkedPosition;
        for (int i = 0; i < size; i++) {
            checkedPosition = i;
            if (currentTrackId.equals(songs.get(checkedPosition).sid)) {
                return checkedPosition;
            }
        }
        return -1;
    }

    @Override
    public void updatePlayState(int state) {
    }
}
