/*
 * Wires a CarouselRecyclerView to a ScaleLayoutManager, a PlaySongsAdapter and a
 * CarouseCenterSnapHelper, then drives it from playback state. attachView must be called first: it
 * builds everything in init, and every other method relies on the view or layout manager created
 * there. A local copy of the songs is kept so the playing song can be found by sid and ssid.
 * setPlayingSong scrolls to that song, and doNextPosition and doPrevPosition step one card with
 * wrap-around.
 */
package com.talderex.radio.view.playervp;

import android.content.Context;
import android.text.TextUtils;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.utils.DisplayUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CarouselViewPresenter {

    private Context context;
    private CarouselRecyclerView carouselRecyclerView;
    private ScaleLayoutManager scaleLayoutManager;

    private List<Songs.Song> songs;
    private PlaySongsAdapter playSongsAdapter;

    /**
     * These values, down to isInfinite, are read only once in init; changing them after attachView
     * has no effect on the layout manager.
     */
    private int maxVisibleItem = 3;//最多可见的卡片个数
    private float minScale = 0.9077f;

    private int itemSpace = 0;
    private float minAlpha = 0.8f;
    private boolean isInfinite = true;

    public static final int TYPE_PLAY_LIST = 1;
    public static final int TYPE_CHANNEL = 2;
    private int listType = TYPE_PLAY_LIST;

    private ViewPagerLayoutManager.OnPageChangeListener onPageChangeListener;
    private ExpansionListener expansionListener;

    public CarouselViewPresenter() {
    }

    public void attachView(CarouselRecyclerView carouselRecyclerView) {
        this.carouselRecyclerView = carouselRecyclerView;
        context = carouselRecyclerView.getContext();

        init();
    }

    private void init() {
        songs = new ArrayList<>();
        playSongsAdapter = new PlaySongsAdapter(context);

        // itemSpace is in dp and converted to pixels for the layout manager.
        scaleLayoutManager = new ScaleLayoutManager(context, DisplayUtils.dip2px(context, itemSpace));
        // 0 is the horizontal orientation constant.
        scaleLayoutManager.setOrientation(0);
        scaleLayoutManager.setMaxVisibleItemCount(maxVisibleItem);
        // 设置最小缩放值
        scaleLayoutManager.setMinScale(minScale);
        // 设置是否无限循环
        scaleLayoutManager.setInfinite(isInfinite);
        scaleLayoutManager.setMinAlpha(minAlpha);
        carouselRecyclerView.setLayoutManager(scaleLayoutManager);
        carouselRecyclerView.setAdapter(playSongsAdapter);
        CarouseCenterSnapHelper helper = new CarouseCenterSnapHelper();
        helper.attachToRecyclerView(carouselRecyclerView);
        // The snap threshold is a quarter of the screen width minus the player image margin.
        // Example: a 1080 px screen with an 80 px margin gives 250.
        helper.setMinScrollDistance(
                (int)((MiscUtils.getScreenWidth() -
                context.getResources().getDimension(R.dimen.player_image_margin))/4));
    }

    public void setExpansionListener(ExpansionListener expansionListener) {
        this.expansionListener = expansionListener;
        carouselRecyclerView.setExpansionListener(expansionListener);
    }

    public void setOnPageChangeListener(ViewPagerLayoutManager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
        scaleLayoutManager.setOnPageChangeListener(onPageChangeListener);
    }

    public void setSongs(List<Songs.Song> insSongs) {
        // A list equal element by element to the current copy is ignored, and the adapter is not
        // touched.
        if (songs.equals(insSongs)) {
            return;
        }
        LogUtils.e("songs===>" + insSongs.toString());
        songs.clear();
        songs.addAll(insSongs);
        // Nulls are removed only from the local copy used for position lookup; the adapter
        // receives the list exactly as passed.
        songs.removeAll(Collections.singleton(null));
        playSongsAdapter.setSongList(insSongs);
        if (songs.size() == 0) {
            carouselRecyclerView.removeAllViews();
        }
    }

    public void doNextPosition() {
        // Wraps past the end to the first card: position % position is 0. Example: with 5 items
        // and current 4, 5 becomes 0.
        int position = scaleLayoutManager.getCurrentPosition() + 1;
        if (position >= scaleLayoutManager.getItemCount()) {
            position = position % position;
        }
        scaleLayoutManager.scrollToPosition(position);

    }

    public void doPrevPosition() {
        // Wraps before the start to the last card. Example: with 5 items and current 0, -1 becomes
        // 5 + -1 = 4.
        int position = scaleLayoutManager.getCurrentPosition() - 1;
        if (position < 0) {
            position = scaleLayoutManager.getItemCount() + position;
        }
        scaleLayoutManager.scrollToPosition(position);
    }

    public void setInfinite(boolean infinite) {
        this.isInfinite = infinite;
    }

    public void setListType(int listType) {
        // Repeating the current type returns early. Until the type actually changes, the infinite
        // flag keeps the value set in init.
        if(this.listType ==listType){
            return;
        }
        this.listType = listType;
        switch (listType){
            case CarouselViewPresenter.TYPE_PLAY_LIST:
                scaleLayoutManager.setInfinite(true);
                break;
            case CarouselViewPresenter.TYPE_CHANNEL:
                scaleLayoutManager.setInfinite(false);
                break;
            default:
                break;
        }
    }

    public int getCurrentPosition() {
        return scaleLayoutManager.getCurrentPosition();
    }


    public void setPlayingSong(Songs.Song song) {
        // Compares the layout manager's current position with the song's index in the local list;
        // the view's scrollToPosition then jumps to it without animating.
        int currentPosition = scaleLayoutManager.getCurrentPosition();
        int playingPositon = getPlayingPosition(song);
        if(currentPosition == playingPositon ){
            return;
        }
        carouselRecyclerView.scrollToPosition(playingPositon);
    }

    private int getPlayingPosition(Songs.Song song) {
            // Both ids must be non-empty, and a song matches only when both are equal; the first
            // match wins and -1 means no match.
            if (TextUtils.isEmpty(song.sid) || TextUtils.isEmpty(song.ssid)) {
            return -1;
        }
        int playingIndex = -1;

        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).ssid.equals(song.ssid) &&
                    songs.get(i).sid.equals(song.sid)) {
                playingIndex = i;
                break;
            }
        }
        return playingIndex;
    }

    public void setNoData() {

    }
}
