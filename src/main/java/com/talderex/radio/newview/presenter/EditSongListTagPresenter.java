/*
 * Runs the song-list tag picker. init builds the view, an ApiTaskUtils helper and an empty
 * selection, then fetches tags at once. A non-empty result is rendered and wired to handlers in
 * setData, while a null or empty one fills the empty view. Up to three tags can be selected, and
 * the cancel button returns them to the caller with result code 200.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.model.SongListTag;
import com.talderex.radio.newview.model.SongListTagEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.EditSongListTagView;
import com.talderex.radio.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

public class EditSongListTagPresenter extends BasePresenter<List<SongListTagEntity>> {

    private EditSongListTagView tagView;
    private ApiTaskUtils<List<SongListTagEntity>> apiTaskUtils;
    private ArrayList<SongListTag> selectedTag;

    public EditSongListTagPresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        tagView = new EditSongListTagView(mContext);
        mView = tagView;
        apiTaskUtils = new ApiTaskUtils<>(mContext);
        selectedTag = new ArrayList<>();
        fetchData();
    }

    private void fetchData() {
        // Loading is shown in the prepare step and hidden in the finally step.
        apiTaskUtils.setPreparListener(() -> loading());
        apiTaskUtils.fetchDataFromNet(() -> FMApp.getFMApp()
                .getFmApi().getSongListTags("1"), list -> {
            if (null == list || list.isEmpty()) {
                showNoData();
                EmptyEntity emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect
                        , mContext.getString(R.string.empty_view_not_data));
                tagView.noDataView.setData(emptyEntity);
            } else {
                setData((list));
            }
        });
        // On failure only the stack trace is logged, and showNoData does nothing here, so the
        // empty view stays unfilled.
        apiTaskUtils.setFailListener((e) -> {
            showNoData();
            e.printStackTrace();
        });
        apiTaskUtils.setFinallyListener(() -> hideLoadingView());

    }


    @Override
    public void setData(@NonNull List<SongListTagEntity> data) {
        tagView.setData(data);
        tagView.initHeadFlowLayout(selectedTag);
        // Listeners are attached only here, so no tag, close or button click is handled until tags
        // have loaded.
        tagView.setOnclickListener((v) -> onClick(v));
        tagView.setSongListTagClickListener((v, t) -> onTagClick(v, t));
        tagView.setTagCloseClickListener((v, p) -> onTagClose(v, p));

    }


    @Override
    public void showNoData() {

    }

    @Override
    public void updatePlayState(int position) {

    }

    private void onTagClose(View v, int position) {
        // Removes by index, so position must lie within selectedTag. The header is then rebuilt
        // from what remains.
        selectedTag.remove(position);
        tagView.initHeadFlowLayout(selectedTag);
    }

    private void onTagClick(View v, SongListTag tag) {
        // The selection is capped at three: with three chosen, a fourth click shows a toast and
        // adds nothing. Nothing checks whether the tag is already selected.
        if (selectedTag.size() >= 3){
            Toaster.show(mContext.getResources().getString(R.string.select_songlist_most_size));
            return;
        }
        selectedTag.add(tag);
        tagView.initHeadFlowLayout(selectedTag);
    }

    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                ((Activity) mContext).finish();
                break;
            case R.id.tv_cancel:
                Intent intent = new Intent();
                // The ArrayList goes in as a Serializable extra. The back button finishes without
                // setting any result.
                intent.putExtra("songlist_tags", selectedTag);
                ((Activity) mContext).setResult(200, intent);
                ((Activity) mContext).finish();
                break;
        }
    }
}
