/*
 * Shared base for the screens that choose songs to add to a song list. init builds the select view
 * and bottom bar, then asks the subclass to load data through a Callback. Both success and failure
 * end in setData, which fills the view, updates the bottom count and attaches the subclass's
 * bottom click listener. Row clicks toggle one song's checked state unless that song is already
 * present.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;

import com.talderex.radio.R;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.view.BaseView;
import com.talderex.radio.newview.view.SelectSongsView;
import com.talderex.radio.ui.programme.SelectSongsAdapter;
import com.talderex.radio.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectSongsPresenter<T>  extends BasePresenter<List<T>>
        implements View.OnClickListener, OnItemClickListener {
    /**
     * The list that chosen songs are added to.
     */
    protected String songListId;
    /**
     * Ids given at construction and passed to the select view in init.
     */
    protected ArrayList<String> songIds;
    protected BaseView bottomView;
    protected SelectSongsView selectSongsView;
    /**
     * Still null when init creates the view; it is built only when loading returns nothing or
     * fails.
     */
    protected EmptyEntity emptyEntity;
    public static final String ADD_SONGS_TO_LIST = "ADD_SONGS_TO_LIST";
    public static final String DELETE_SONGS_TO_LIST = "DELETE_SONGS_TO_LIST";

    public SelectSongsPresenter(Context context, String songListId, ArrayList<String> songIds) {
        super(context);
        this.songListId = songListId;
        this.songIds = songIds;
    }

    @Override
    public void init() {
        mView = new SelectSongsView(mContext, songIds, emptyEntity);
        selectSongsView = (SelectSongsView)mView;
        // The bottom view must exist before its view is attached and before loadData, because
        // setData later reads and updates it.
        bottomView = initBottomView();
        selectSongsView.setBottomView(bottomView.getView());
        selectSongsView.setOnItemClickListener(this);
        loadData(new Callback<T>() {
            @Override
            public void onSuccess(List<T> data) {
                // An empty result shows the no-data view, but setData still runs so the bottom
                // count and click listener get set. A failure does the same.
                if (data.isEmpty()) {
                    emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                            mContext.getString(R.string.empty_view_not_select_song));
                    selectSongsView.noDataView.setData(emptyEntity);
                    showNoData();
                }
                setData(data);
            }

            @Override
            public void onFail(Exception e) {
                emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                        mContext.getString(R.string.empty_view_not_select_song));
                selectSongsView.noDataView.setData(emptyEntity);
                showNoData();
                setData(new ArrayList<T>());
            }
        });
    }

    @Override
    public void showNoData() {
        mView.showNoData();
    }

    @Override
    public void setData(List<T> data) {
        // The confirm listener is attached only here, after data arrives, and is set again on each
        // call.
        mView.setData(data);
        SelectSongsAdapter adapter = selectSongsView.adapter;
        int selectCount = adapter.getSelectedCount();
        setBottomData(selectCount);
        setBottomClickListener();
    }

    @Override
    public void onItemClick(int position, View view) {
        SelectSongsAdapter adapter = selectSongsView.adapter;
        List<OfflineSong> songs = adapter.getData();
        List<String> songIds = adapter.getSongIds();
        // Songs whose sid is already among the adapter's ids cannot be toggled; a toast says so.
        if (songIds.contains(songs.get(position).sid)) {
            Toaster.show(mContext.getResources().getString(R.string.song_already_exist));
            return;
        }

        List<Boolean> list = adapter.getSongStateList();
        boolean state = list.get(position);
        list.set(position, !state);
        // The payload is the state before the flip, so a row going from unchecked to checked gets
        // false.
        Object payload = state;
        adapter.notifyItemChanged(position, payload);
        int selectCount = adapter.getSelectedCount();
        setBottomData(selectCount);
    }

    @Override
    public void updatePlayState(int index) {

    }

    public void updateHeartSongs(ArrayList<String> heartSongs) {
        SelectSongsAdapter adapter = selectSongsView.adapter;
        List<OfflineSong> songs = adapter.getData();
        // Matching songs get like set to 1; songs not in heartSongs keep whatever value they had.
        for (OfflineSong offlineSong : songs) {
            if (heartSongs.contains(offlineSong.sid)){
                offlineSong.like = 1;
            }
        }
        adapter.notifyDataSetChanged();
    }

    protected abstract void setBottomClickListener();

    protected abstract BaseView initBottomView();

    protected abstract void loadData(Callback<T> callback);

    protected abstract void setBottomData(int selectedCount);

    /**
     * loadData reports its result through this, and init turns either outcome into setData.
     */
    public interface Callback<T> {
        void onSuccess(List<T> data);

        void onFail(Exception e);
    }
}
