/*
 * Builds the header and list view for songs saved for offline play. It inflates a layout holding a
 * summary of unfinished downloads, a search box, a shuffle button, a batch button and a
 * RecyclerView of offline songs backed by MyOfflineAdapter. Callers feed it in two parts: setData
 * takes the summary entities and sets the done count, the header visibility and the unfinished
 * count, while setSongs fills the list. Shuffle starts playback of the adapter's current songs
 * through the app's playback list manager. updatePlayState marks the row whose sid matches the
 * track the service reports as playing.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineHeadEntity;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.utils.StringUtils;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.ui.fragment.offline.MyOfflineAdapter;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.SongPlayUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class OffLineHeadView extends BaseView<List<OfflineHeadEntity>> {
    public MyOfflineAdapter adapter;
    protected PlayActivityListener activityListener;
    private TextView offLineSize;
    public RecyclerView rvSongs;
    private EditText etSearch;
    /**
     * Replaced wholesale by setData, even when the new list is null or empty.
     */
    private List<OfflineHeadEntity> offlineHeadEntities = new ArrayList<>();
    private View vHeader;
    private RelativeLayout rvTitle;
    private TextView tvShuffle;
    private RelativeLayout rlShuffle;
    private ImageView ivBatchOperation;
    private List<com.talderex.radio.model.OfflineSong> willAddSongs;
    private TextView tvDesc;

    public OffLineHeadView(Context context, PlayActivityListener activityListener) {
        super(context);
        this.activityListener = activityListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_off_line_list_head;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    protected void findView(View view) {
        offLineSize = view.findViewById(R.id.tv_off_line_size);
        rvTitle = view.findViewById(R.id.rv_title);
        rvSongs = view.findViewById(R.id.rv_songs);
        etSearch = view.findViewById(R.id.et_search);
        vHeader = view.findViewById(R.id.view_header);
        rlShuffle = view.findViewById(R.id.rlShuffle);
        tvShuffle = view.findViewById(R.id.tvShuffle);
        ivBatchOperation = view.findViewById(R.id.iv_batch_operation);
        tvDesc = view.findViewById(R.id.tvDesc);

        willAddSongs = new ArrayList<>();
        adapter = new MyOfflineAdapter(mContext, -1, MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_SINGLE_SONG);
        rvSongs.setAdapter(adapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSongs.setLayoutManager(mLayoutManager);
        // With no item animator, the notifyDataSetChanged in updatePlayState redraws rows without
        // change animations.
        rvSongs.setItemAnimator(null);
        rlShuffle.setOnClickListener(v -> playShuffle());
        tvShuffle.setText(R.string.play_programme_random);
        ivBatchOperation.setOnClickListener(v -> doBatch());
        tvDesc.setTextColor(FMApp.getFMApp().getResources().getColor(R.color.color_large_title));
        tvDesc.setTextSize(14);
    }

    private void doBatch() {
        onBatchClick();
    }

    private void playShuffle() {
        // Plays the songs currently held by the adapter, starting at the index SongPlayUtils
        // picks, and records a random play order.
        playProgramme(adapter.getData(), SongPlayUtils.getRandomSongPosition(adapter.getData()),
                 true);
    }

    private void playProgramme(
        List<OfflineSong> songs,
        int index,
        boolean isRandom) {
        // A null or empty list only shows a toast and returns, so nothing starts and the saved
        // play order stays as it was.
        if (songs == null || songs.isEmpty()) {
            Toaster.show("歌单播放列表为空");
            return;
        }
        SimpleProgramme simpleProgramme =
            SongPlayUtils.getSimpleProgramme(113,
                StringUtils.getString(R.string.my_offline_songs), 4);
        FMApp.getFMApp().getPlaybackListManager()
            .switchToOfflineProgramme(songs, index, simpleProgramme, activityListener, 4);
        // The order flag is stored only after the switch to the offline programme: 1 for shuffle,
        // 0 otherwise.
        SharePreferenceForSongListPlayOrder.setOrder(isRandom ? 1 : 0);
    }

    public void onBatchClick() {
        // Opens the select-songs screen with a fixed placeholder list id, an empty song id list
        // and the user-made flag set.
        BatchParams params = new BatchParams();
        params.listId = "no_need_list_id";
        params.songIds = new ArrayList<>();
        params.type = 9;
        params.isUserMake = true;
        UIUtils.startSelectSongsActivity(mContext, params);
    }


    @Override
    public void loading() {

    }

    @Override
    public void setData(List<OfflineHeadEntity> offlineHeadEntities) {
        // The field is replaced before the empty check, so a null or empty list is kept but leaves
        // every text and visibility as it was.
        this.offlineHeadEntities = offlineHeadEntities;
        if (offlineHeadEntities == null || offlineHeadEntities.size() == 0) {
            return;
        }
        int uncompletedSize = 0;
        // Only entities of type 1 are used, and each one overwrites the done text, the header and
        // the uncompleted count, so with several the last one wins. Example: allSize 10 and
        // offlineSize 7 give 3 uncompleted and a done count of 7. With no type-1 entity the count
        // stays 0 and the title row is hidden.
        for (int i = 0; i < this.offlineHeadEntities.size(); i++) {
            if (this.offlineHeadEntities.get(i).type == 1) {
                uncompletedSize =
                    this.offlineHeadEntities.get(i).allSize - this.offlineHeadEntities.get(i).offlineSize;
                tvDesc.setText(String.format(FMApp.getFMApp().getString(R.string.str_done_offline_songs_size),
                    offlineHeadEntities.get(i).offlineSize));
                initHeader(offlineHeadEntities.get(i).offlineSize);
            }

        }

        updateOfflineSize(uncompletedSize);
    }

    /**
     * The header shows for any non-zero done count and is hidden at zero.
     */
    public void initHeader(int offlineSize) {
        if (offlineSize == 0) {
            vHeader.setVisibility(View.GONE);
        } else {
            vHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by setData and updateUncompletedSize. A non-zero count shows the title row with the
     * formatted count, and zero hides the row.
     */
    private void updateOfflineSize(int offlineSize) {

        if (offlineSize != 0) {
            rvTitle.setVisibility(View.VISIBLE);

            offLineSize.setText(
                String.format(FMApp.getFMApp().getString(R.string.str_offline_songs_size),
                    offlineSize));
        } else {
            rvTitle.setVisibility(View.GONE);
        }
    }

    public void setSongs(List<OfflineSong> mOfflineSongs) {
        // Data is set before the adapter is reattached, and the footer helper runs last on the
        // adapter that now holds these songs.
        adapter.setData(mOfflineSongs);
        rvSongs.setAdapter(adapter);
        SpaceFooterHelper.setFooter(rvSongs, adapter);
    }

    @Override
    public void showNoData() {

    }

    public void setClickListener(View.OnClickListener clickListener) {
        rvTitle.setOnClickListener(clickListener);
        // Returning true consumes every touch, so the field's own touch handling never runs. A
        // finger lift opens the local search screen instead.
        etSearch.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                UIUtils.startLocalSearchActivity(mContext, 1);
            }
            return true;
        });
    }

    public void updatePlayState(int state) {
         // Clears the marked row first, so a missing track id or one that matches no song leaves
         // no row marked in the adapter.
         adapter.setCheckedItem(-1);
                String trackId = ServiceUtils.getTrackId();
                if (trackId != null && !trackId.isEmpty()) {
                    List<com.talderex.radio.model.OfflineSong> list = adapter.getData();
                    if (list != null && !list.isEmpty()) {
                        for (int i = 0, size = list.size(); i < size; i++) {
                            // Compares the service's track id with each song's sid and passes
                            // every match to setCheckedItem in list order.
                            if (trackId.equals(list.get(i).sid)) {
                                adapter.setCheckedItem(i);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
    }

    public void addSong(com.talderex.radio.model.OfflineSong willAddSong) {
        adapter.addSong(willAddSong);
    }

    /**
     * Lets callers refresh only the unfinished count, using the same show and hide rule as
     * setData.
     */
    public void updateUncompletedSize(int uncompletedSize) {
        updateOfflineSize(uncompletedSize);
    }
}
