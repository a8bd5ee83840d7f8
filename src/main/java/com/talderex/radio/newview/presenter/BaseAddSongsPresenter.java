/*
 * Base presenter for a screen that picks songs to add to a song list. It builds a SelectSongsView
 * seeded with the ids already in the list, attaches the subclass's bottom bar, and loads data
 * through the subclass's loadData. On both success and failure it ends in setData, which fills the
 * view and refreshes the bottom bar's count. Tapping a row toggles its selection, except for songs
 * the list already holds. batchAdd sends the chosen ids to the server, closes the activity, and
 * posts the results on the event bus.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.song.AddSongsResult;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.SelectSongsView;
import com.talderex.radio.ui.programme.SelectSongsAdapter;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAddSongsPresenter<T> extends BaseBatchPresenter<T>
        implements View.OnClickListener, OnItemClickListener {

    /**
     * Supplies the target list id and the song ids the list already contains.
     */
    protected BatchParams batchParams;
    protected SelectSongsView selectSongsView;
    /**
     * Bundle key under which the add results travel in the bus event.
     */
    public static final String ADD_SONGS_TO_LIST = "ADD_SONGS_TO_LIST";

    public BaseAddSongsPresenter(Context context, BatchParams batchParams) {
        super(context);
        this.batchParams = batchParams;
    }

    @Override
    public void init() {
        // batchParams.songIds lets the view and adapter know which songs are already in the list;
        // onItemClick reads them back through adapter.getSongIds().
        mView = new SelectSongsView(mContext, batchParams.songIds, emptyEntity);
        selectSongsView = (SelectSongsView) mView;
        bottomView = initBottomView();
        selectSongsView.setBottomView(bottomView.getView());
        selectSongsView.setOnItemClickListener(this);
        loadData(new Callback<T>() {
            @Override
            public void onSuccess(List<T> data) {
                // An empty result still goes through setData below, so the bottom bar is set up
                // either way.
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
                // A failed load is shown as an empty list with the empty-state view.
                emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                        mContext.getString(R.string.empty_view_not_select_song));
                selectSongsView.noDataView.setData(emptyEntity);
                showNoData();
                setData(new ArrayList<T>());
            }
        });
    }

    @Override
    public void setData(List<T> data) {
        // The bottom count is read from the adapter after the view takes the new data, so it
        // reflects the fresh selection state; the click listener is attached again on each call.
        mView.setData(data);
        setBottomData(selectSongsView.adapter.getSelectedCount());
        setBottomClickListener();
    }

    @Override
    public void onItemClick(int position, View view) {
        SelectSongsAdapter adapter = selectSongsView.adapter;
        List<OfflineSong> songs = adapter.getData();
        List<String> addedSongIds = adapter.getSongIds();
        // 已经存在的歌曲不可删除
        if (addedSongIds.contains(songs.get(position).sid)) {
            Toaster.show(mContext.getResources().getString(R.string.song_already_exist));
            return;
        }
        // Flips one entry, for example false to true at position 2, and passes the old value as
        // the change payload; the bottom bar is then updated with the new selected count.
        List<Boolean> songStateList = adapter.getSongStateList();
        boolean isSelected = songStateList.get(position);
        songStateList.set(position, !isSelected);
        adapter.notifyItemChanged(position, isSelected);
        setBottomData(adapter.getSelectedCount());
    }

    protected void batchAdd() {
        final String strSongIds = selectSongsView.adapter.getSongIdsStr();
        // An empty id string means nothing is selected, so the request is never sent.
        if (TextUtils.isEmpty(strSongIds)) {
            Toaster.show(mContext.getString(R.string.toast_select_songs));
            return;
        }
        new ApiTaskUtils<List<AddSongsResult>>(mContext).fetchDataFromNet(new ApiTaskUtils.CallListener<List<AddSongsResult>>() {
            @Override
            public List<AddSongsResult> call() throws Exception {
                return FMApp.getFMApp().getFmApi().batchAddSong(batchParams.listId, strSongIds);
            }
        }, new ApiTaskUtils.SuccessListener<List<AddSongsResult>>() {
            @Override
            public void onSuccess(List<AddSongsResult> addSongsResults) throws Exception {
                ((Activity) mContext).finish();
                // The activity is finished before the event is posted, and the result list is
                // carried as a parcelable ArrayList under ADD_SONGS_TO_LIST.
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(ADD_SONGS_TO_LIST,
                        (ArrayList<? extends Parcelable>) addSongsResults);
                FMBus.getInstance().post(new FMBus.BusEvent(
                        FMBus.BUS_ID_ADD_SONGS_TO_LIST, bundle));
            }
        });
    }

}
