/*
 * Connects a DragRecyclerView to a ListMiniPlayerAdapter and keeps its own copy of the song list
 * so it can map the playing song to a page. attachView passes the presenter itself as both the
 * gesture listener and the page listener in the view's config. The view's callbacks therefore
 * arrive here and are forwarded to the listeners set from outside, or answered with false when
 * none is set. attachView must run before scrollToPosition, showPlayLoading or setPlayingSong,
 * since they use the stored view.
 */
package com.talderex.radio.view.playervp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.utils.L;

import java.util.ArrayList;
import java.util.List;

public class PlayListPresenter extends ExpansionListener implements DragPagerSnapHelper.OnPageListener {

    private String TAG = getClass().getSimpleName();
    private DragRecyclerView recyclerView;
    private ExpansionListener expansionListener;
    private DragPagerSnapHelper.OnPageListener onPageListener;
    private ListMiniPlayerAdapter adapter;
    /**
     * Copy of the last list passed to setData; getPlayingPosition searches this copy, not the
     * adapter.
     */
    private List<Songs.Song> songs;

    public PlayListPresenter(Context context) {
        adapter = new ListMiniPlayerAdapter(context);
        songs = new ArrayList<>();
    }

    public void attachView(DragRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The same object serves as ExpansionListener and OnPageListener, so every gesture and
        // page change from the view comes back through the overrides in this class.
        recyclerView.setConfigParams(ViewConfigParamsUtils.getPlaylistView(this, this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPageSelector(int preIndex, int currentIndex) {
        // Page changes are dropped until setOnPageListener has been called, and the log line runs
        // only when a listener exists.
        if (onPageListener == null) {
            return;
        }
        onPageListener.onPageSelector(preIndex, currentIndex);
        Log.e(TAG, "=====position===>" + currentIndex);
    }

    public void scrollToPosition(int index) {
        recyclerView.scrollToPosition(index);
    }

    public void setData(List<Songs.Song> songs) {
        // List.equals compares element by element, so a list with the same songs in the same order
        // skips both the copy and the adapter refresh.
        if (this.songs.equals(songs)) {
            return;
        }
        this.songs.clear();
        // The elements are copied into this list, so later changes to the caller's list do not
        // shift the positions searched here.
        this.songs.addAll(songs);
        adapter.setSongList(songs);
        L.e(TAG, "setData===>");
    }

    public void showPlayLoading() {
        // The loading state goes to the item at the view's current page, not to a song chosen by
        // the caller.
        adapter.showPlayingLoading(recyclerView.getCurrentPosition());
    }

    public void setExpansionListener(ExpansionListener expansionListener) {
        this.expansionListener = expansionListener;
    }

    public void setOnPageListener(DragPagerSnapHelper.OnPageListener onPageListener) {
        this.onPageListener = onPageListener;
    }

    @Override
    public boolean onScrollLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Each gesture override returns false when no listener is set, which reports the gesture
        // as not handled.
        if (expansionListener == null) {
            return false;
        }
        return expansionListener.onScrollLeft(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScrollRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (expansionListener == null) {
            return false;
        }
        return expansionListener.onScrollRight(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScrollUp(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (expansionListener == null) {
            return false;
        }
        return expansionListener.onScrollUp(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScrollDown(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (expansionListener == null) {
            return false;
        }
        return expansionListener.onScrollDown(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onSingleTap(MotionEvent e) {
        if (expansionListener == null) {
            return false;
        }
        return expansionListener.onSingleTap(e);
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        if (expansionListener == null) {
            return false;
        }
        return expansionListener.onLongPress(e);
    }

    public int getItemCount() {
        return adapter.getItemCount();
    }

    /**
     * 设置正在播放的歌曲，滚动到其在歌单列表中的pos
     */
    public void setPlayingSong(Songs.Song playingSong) {
        int curPos = recyclerView.getCurrentPosition();
        int destPos = getPlayingPosition(playingSong);
        if (curPos == destPos) {
            return;
        }
        recyclerView.scrollToPosition(destPos);
    }

    /**
     * 返回正在播放的歌曲在歌单列表的pos，找不到时返回-1
     */
    private int getPlayingPosition(Songs.Song playingSong) {
        // Both ids must be non-empty for a match, so a song missing either one is never found.
        if (TextUtils.isEmpty(playingSong.sid) || TextUtils.isEmpty(playingSong.ssid)) {
            return -1;
        }
        // pos counts only non-null entries, so null songs are left out of the index: for [A, null,
        // B], B yields 1, not 2.
        int pos = 0;
        for (int i = 0; i < songs.size(); i++) {
            Songs.Song song = songs.get(i);
            if (song == null) {
                continue;
            }
            if (playingSong.ssid.equals(song.ssid) && playingSong.sid.equals(song.sid)) {
                return pos;
            }
            pos++;
        }
        return -1;
    }

}
