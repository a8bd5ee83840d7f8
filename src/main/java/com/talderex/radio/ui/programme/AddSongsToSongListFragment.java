/*
 * Shows the sources from which songs are added to a target song list, with counts for red-heart
 * songs, play history, favourite lists and self-made lists. The target list id and song ids travel
 * in the fragment arguments into an AddSongsToListPresenter, which receives the clicks on the four
 * source cards. While registered on FMBus, the fragment takes add-songs results and passes the
 * returned song ids to the presenter. It also shows or hides an overlay button as the sliding
 * panel expands or collapses.
 */
package com.talderex.radio.ui.programme;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.song.AddSongsResult;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.presenter.AddSongsToListPresenter;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.PanelListener;
import com.ytjojo.shadowlayout.ShadowLayout;

import java.util.ArrayList;
import java.util.List;

public class AddSongsToSongListFragment extends BasePlayFragment implements View.OnClickListener, PanelListener {
    private ShadowLayout slRedHeart, slMyHistory;
    private ShadowLayout slMyFav, slMyMake;
    private TextView tvRedHeartCount, tvHistoryCount;
    private TextView tvFavMusicCount, tvMySongListCount;
    private Button btnLayer;
    private AddSongsToListPresenter addSongsToListPresenter;

    /**
     * Uses the activity's key constants, so the arguments read back in initPresenter match the
     * keys the activity receives.
     */
    public static AddSongsToSongListFragment newInstance(String songListId, ArrayList<String> songIdList) {
        AddSongsToSongListFragment fragment = new AddSongsToSongListFragment();
        Bundle args = new Bundle();
        args.putString(AddSongsToSongListActivity.TARGET_SONGLIST_ID, songListId);
        args.putStringArrayList(AddSongsToSongListActivity.SONGID_LIST, songIdList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_song_to_list, null, false);

        slRedHeart = (ShadowLayout) view.findViewById(R.id.shadow_love_music_view);
        slMyHistory = (ShadowLayout) view.findViewById(R.id.shadow_my_history_view);
        slMyFav = (ShadowLayout) view.findViewById(R.id.shadow_my_fav_view);
        slMyMake = (ShadowLayout) view.findViewById(R.id.shadow_my_make_view);
        btnLayer = (Button) view.findViewById(R.id.btnLayer);

        tvRedHeartCount = (TextView) view.findViewById(R.id.tv_love_music_size);
        tvHistoryCount = (TextView) view.findViewById(R.id.tv_music_size);
        tvFavMusicCount = (TextView) view.findViewById(R.id.tv_fav_music_size);
        tvMySongListCount = (TextView) view.findViewById(R.id.tv_my_songlist_size);

        initActionBar(view);

        // Must run before setClickListener, which hands this presenter to the four cards as their
        // click listener.
        initPresenter();

        initData();

        setClickListener(addSongsToListPresenter);

        // Registered here and unregistered in onDestroy, so bus events reach onEventMainThread for
        // the fragment's lifetime.
        FMBus.getInstance().register(this);
        return view;
    }

    private void initActionBar(View view) {
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        RelativeLayout backArrow = (RelativeLayout) view.findViewById(R.id.rl_back_arrow);

        TextPaint tp = title.getPaint();
        title.setText(R.string.add_song_to_list);
        tp.setFakeBoldText(true);
        backArrow.setOnClickListener(this);
    }

    private void initPresenter() {
        Bundle bundle = getArguments();
        String songListId = bundle.getString(AddSongsToSongListActivity.TARGET_SONGLIST_ID);
        ArrayList<String> songIds = bundle.getStringArrayList(AddSongsToSongListActivity.SONGID_LIST);
        // An empty or missing target list id makes the host activity finish.
        if (TextUtils.isEmpty(songListId)) {
            getActivity().finish();
        }
        addSongsToListPresenter = new AddSongsToListPresenter(
                getActivity(), songListId, songIds);
    }

    private void initData() {
        // A null list from the cache is shown as zero songs.
        List<OfflineSong> allSongs = SongCacheHelper.getAllRedHeartSongs();
        tvRedHeartCount.setText(String.format(getResources().getString(R.string.list_count_music),
                allSongs == null ? 0 : allSongs.size()));

        SharedPreferences sp = getActivity().getSharedPreferences(
                "account_info", Context.MODE_PRIVATE);
        // The played count comes from the "account_info" preferences and is 0 when it was never
        // stored.
        int playedNum = sp.getInt("played_num", 0);
        tvHistoryCount.setText(String.format(getResources().getString(R.string.list_count_music),
                playedNum));

        // The favourite and self-made counts use the song-list count string, while the first two
        // counts use the music count string.
        int favSongCount = FileUtils.getFavProgrammeCountFromFile(getActivity());
        tvFavMusicCount.setText(String.format(getResources().getString(R.string.count_song_list), favSongCount));
        int makeSongListCount = FileUtils.getMakeProgrammeCountFromFile(getActivity());
        tvMySongListCount.setText(String.format(getResources().getString(R.string.count_song_list), makeSongListCount));
    }

    private void setClickListener(View.OnClickListener presenter) {
        slRedHeart.setOnClickListener(presenter);
        slMyHistory.setOnClickListener(presenter);
        slMyFav.setOnClickListener(presenter);
        slMyMake.setOnClickListener(presenter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back_arrow) {
            getActivity().finish();
        }
    }

    /**
     * Called for each FMBus event, and only the add-songs-to-list event is handled. Its bundle
     * carries AddSongsResult parcels under "ADD_SONGS_TO_LIST". A missing or empty list is
     * ignored; otherwise each result's song id is collected in order and passed to
     * addFirstSongIds.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        if (event.eventId == FMBus.BUS_ID_ADD_SONGS_TO_LIST) {
            List<AddSongsResult> result = event.data.getParcelableArrayList("ADD_SONGS_TO_LIST");
            if (result != null && !result.isEmpty()) {
                List<String> sids = new ArrayList<>();
                for (AddSongsResult r : result) {
                    sids.add(r.getSongId());
                }
                addSongsToListPresenter.addFirstSongIds(sids);
            }
        }
    }

    @Override
    public void onPanelCollapsed() {
        // The overlay button is hidden while the panel is collapsed.
        btnLayer.setVisibility(View.GONE);
    }

    @Override
    public void onPanelExpanded() {
        // While the panel is expanded, a tap on the overlay hides it and posts the
        // close-sliding-fragment event on FMBus for whoever listens for it.
        btnLayer.setVisibility(View.VISIBLE);
        btnLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLayer.setVisibility(View.GONE);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FMBus.getInstance().unregister(this);
    }
}
