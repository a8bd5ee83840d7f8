/*
 * Shows one song-list category and opens the user song list screen for a tapped label. setData
 * builds a new view on every call, fills it with the category, and installs a label listener that
 * reads the CategoryItem stored as the tapped view's tag.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.talderex.radio.newview.model.SongListCategoryEntity;
import com.talderex.radio.newview.view.SongListCategoryView;
import com.talderex.radio.utils.UIUtils;

public class SongListCategoryPresenter extends BasePresenter<SongListCategoryEntity.Category> {


    public SongListCategoryPresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
    }


    /**
     * Casts mView, which this class assigns only in setData, so setData has to run first.
     */
    @Override
    public void updatePlayState(int state) {
        ((SongListCategoryView) mView).updatePlayState(state);
    }

    @Override
    public void setData(SongListCategoryEntity.Category entity) {
        mView = new SongListCategoryView(mContext);
        dataEntity = entity;
        mView.setData(entity);

        ((SongListCategoryView) mView).setOnLabelClickListener(new SongListCategoryView.OnLabelClickListener() {
            @Override
            public void click(View view, int position) {
                SongListCategoryEntity.Category.CategoryItem categoryItem =
                        (SongListCategoryEntity.Category.CategoryItem) view.getTag();
                // Labels with no item, or with an empty id, are ignored.
                if (categoryItem != null && !TextUtils.isEmpty(categoryItem.id)) {
                    UIUtils.startUserSongListActivity(mContext, categoryItem.id, categoryItem.name);
                }
            }
        });
    }

    @Override
    public void loading() {
    }

    @Override
    public void showNoData() {
    }
}
