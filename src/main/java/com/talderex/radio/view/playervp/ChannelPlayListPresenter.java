/*
 * Connects the drag pager's page events to the mini-player adapter. setSong seeds a three-page
 * list: the given song followed by two empty placeholders. Each page selection resets the old
 * page, shows channel loading on the new one, passes the fetching flag to setForbidLeftScroll and
 * asks the DataPresenter for a song. The listener's sendData clears the flag and shows the song on
 * whichever page is current when it arrives. attachView must run before any page change, since
 * updateViewStatus uses the view it stores.
 */
package com.talderex.radio.view.playervp;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.talderex.radio.apimodel.Songs;

import java.util.ArrayList;
import java.util.List;

public class ChannelPlayListPresenter implements DragPagerSnapHelper.OnPageListener {

    private String TAG = getClass().getSimpleName();

    // 是否正在获取数据
    private boolean isGettingData;

    private DataPresenter dataPresenter;

    // 当前选中的位置
    private int currentPosition;

    // 获取数据的监听
    private GetDataListener<Songs.Song> dataListener;

    // Adapter
    private ChannelMiniPlayerAdapter adapter;

    // 展开的监听器
    private ExpansionListener expansionListener;

    private DragRecyclerView recyclerView;

    private List<Songs.Song> songs;

    // 是否已设置第一首歌
    private boolean getFirstChannel;

    public ChannelPlayListPresenter(Context context, DataPresenter presenter) {
        adapter = new ChannelMiniPlayerAdapter(context);
        dataPresenter = presenter;
        dataListener = new GetDataListener<Songs.Song>() {

            @Override
            public void sendData(Songs.Song song) {
                isGettingData = false;
                updateViewStatus();
                adapter.showContent(currentPosition, song);
            }
        };
    }


    /**
     * Builds a new list on each call: song S gives [S, empty, empty], three pages.
     */
    private void processData(Songs.Song song) {
        songs = new ArrayList<>();
        songs.clear();

        songs.add(song);
        // 添加两个默认值
        for (int i = 0; i < 2; i++) {
            Songs.Song song_temp = new Songs.Song();
            songs.add(song_temp);
        }
    }

    public void attachView(DragRecyclerView v) {
        recyclerView = v;
        // Registers this presenter as the page listener through the config params, which is how
        // onPageSelector gets called.
        recyclerView.setConfigParams(ViewConfigParamsUtils.getChannelView(expansionListener, this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPageSelector(int prevPosition, int position) {
        updateData(prevPosition, position);
        Log.e(TAG, "isGettingData====>" + isGettingData + "=====position===>" + position);
    }

    /**
     * The old page is reset before currentPosition moves; getNewData then shows loading on the new
     * page.
     */
    private void updateData(int prevPosition, int newPosition) {
        clearPrevData(prevPosition);
        currentPosition = newPosition;
        getNewData();
    }

    private void clearPrevData(int prevPosition) {
        adapter.showInitStatus(prevPosition);
    }

    // 获取新数据，并且通知适配器显示Loading
    private void getNewData() {
        isGettingData = true;
        updateViewStatus();
        adapter.showChannelLoading(currentPosition);
        dataPresenter.getNewData(dataListener);
    }

    private void updateViewStatus() {
        // 获取数据时禁止往左滑动
        recyclerView.setForbidLeftScroll(isGettingData);
    }

    private View getItemView(int position) {
        return recyclerView.getItemByPosition(position);
    }

    public void setSong(Songs.Song song) {
        if (song == null) return;
        processData(song);
        adapter.setSongList(songs);
        getFirstChannel = true;
        // setSongList does not rebind, so this call both marks page 0 as loaded and refreshes the
        // list.
        adapter.showContent(0, song);
    }

    public GetDataListener<Songs.Song> getDataListener() {
        return dataListener;
    }

    public boolean isGetFirstChannel() {
        return getFirstChannel;
    }

    //必须在attach的后面调用
    public void setExpansionListener(ExpansionListener l) {
        recyclerView.setExpansionListener(l);
    }

}
