/*
 * Loads the full list of song-list tags and shows them in a hot-tag view; tapping a tag opens its
 * detail screen, and the back arrow closes the activity. fetchData shows loading before the
 * request and hides it in the finally listener. An empty result or a failure puts the view in its
 * no-data state, whose retry runs fetchData again when the network is connected.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.model.SongListTag;
import com.talderex.radio.newview.model.SongListTagEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.SongListHotTagView;

import java.util.List;

public class SongListTagPresenter extends BasePresenter<List<SongListTagEntity>> implements View.OnClickListener {

    private SongListHotTagView songListTagView;
    /**
     * Reused by every fetchData call, including retries, each of which registers fresh listeners
     * on it.
     */
    private ApiTaskUtils<List<SongListTagEntity>> apiTaskUtils;


    public SongListTagPresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        mView = new SongListHotTagView(mContext);
        songListTagView = (SongListHotTagView) mView;
        apiTaskUtils = new ApiTaskUtils<>(mContext);
        fetchData();
    }


    private void fetchData() {
        apiTaskUtils.setPreparListener(this::loading);

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<List<SongListTagEntity>>() {
            @Override
            public List<SongListTagEntity> call() throws Exception {
                return FMApp.getFMApp().getFmApi().getSongListTags(null);
            }
        }, new ApiTaskUtils.SuccessListener<List<SongListTagEntity>>() {
            @Override
            public void onSuccess(List<SongListTagEntity> result) throws Exception {
                // A null or empty result counts as no data and shows the empty-state image and
                // text instead of tags.
                if (result != null && !result.isEmpty()) {
                    setData(result);
                } else {
                    showNoData();
                    EmptyEntity emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                            mContext.getString(R.string.empty_view_not_data));
                    songListTagView.noDataView.setData(emptyEntity);
                }
            }
        });

        apiTaskUtils.setFailListener((Exception e) -> {
            showNoData();
            e.printStackTrace();
        });

        apiTaskUtils.setFinallyListener(this::hideLoadingView);
    }

    @Override
    public void showNoData() {
        mView.showNoData();
        // Retry is ignored while offline.
        songListTagView.onReloadNet((View.OnClickListener) (View v) -> {
            if (!NetworkManager.isConnected(mContext)) return;
            fetchData();
        });
    }

    @Override
    public void setData(List<SongListTagEntity> entity) {
        songListTagView.setData(entity);
        // The click and tag listeners are set here, so they are registered again after each
        // successful load.
        songListTagView.setOnclickListener(this);

        songListTagView.setSongListTagClickListener((View view, SongListTag tag) -> onTagClick(view, tag));
    }

    @Override
    public void updatePlayState(int state) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_arrow:
                ((Activity) mContext).finish();
                break;
        }
    }

    public void onTagClick(View view, SongListTag tag) {
        UIUtils.startSongListTagDetailActivity(mContext, tag);
    }

}
