/*
 * Opens the song picker or the song-list picker for adding songs to the list songListId, choosing
 * the source from the clicked view. Each click builds a new BatchParams that carries the list id
 * and the shared songIds list. The BasePresenter overrides are empty.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class AddSongsToListPresenter extends BasePresenter<String> implements View.OnClickListener{
    /**
     * Stored by reference from the constructor, so addFirstSongIds changes the same list that
     * later BatchParams receive.
     */
    private ArrayList<String> songIds;
    private String songListId;

    public AddSongsToListPresenter(Context mContext,String songListId, ArrayList<String> songIds) {
        super(mContext);
        this.songListId = songListId;
        this.songIds = songIds;
    }

    @Override
    public void onClick(View v) {
        BatchParams batchParams = new BatchParams();
        batchParams.listId = songListId;
        batchParams.songIds = songIds;
        switch (v.getId()) {
            // Types 1 and 0 go straight to song selection with targetId set. Types 2 and 3 open
            // list selection first and leave targetId unset. Any other view id launches nothing.
            case R.id.shadow_my_history_view:
                batchParams.type = 1;//表示历史列表
                batchParams.targetId = songListId;
                UIUtils.startSelectSongsActivity(mContext, batchParams);
                break;
            case R.id.shadow_my_fav_view: // 跳转到我的豆瓣音乐
                batchParams.type = 2;//表示我的收藏
                UIUtils.startSelectSongsListActivity(mContext, batchParams);
                break;
            case R.id.shadow_my_make_view:  // 进去选择歌单
                batchParams.type = 3;//我做的歌单
                UIUtils.startSelectSongsListActivity(mContext, batchParams);
                break;
            case R.id.shadow_love_music_view:  // 我喜欢的
                batchParams.type = 0;//我喜欢的列表
                batchParams.targetId = songListId;
                UIUtils.startSelectSongsActivity(mContext, batchParams);
                break;
        }


    }

    @Override
    public void init() {

    }

    public void addFirstSongIds(List<String> newSongIds) {
        // Inserts at index 0, so the new ids keep their order and come before the existing ones.
        songIds.addAll(0, newSongIds);
    }
    @Override
    public void setData(String data) {

    }

    @Override
    public void updatePlayState(int state) {

    }

    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {

    }
}
