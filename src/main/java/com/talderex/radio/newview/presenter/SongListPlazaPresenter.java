/*
 * Drives the song-list plaza screen, which shows a paged list of song lists and a row of tags.
 * init creates the view, starts the first page and the tag request, then routes back and title
 * clicks, load-more and tag clicks to this presenter. Paging state (mStart, isLoadMore) is shared
 * by fetchData, its listeners and setData: a load-more appends to the view and to dataEntity, and
 * any other fetch replaces them. A tag click resets the offset and reloads from the first page.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.model.EditorDetailEntity;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.model.SongListTag;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.SongListPlazaView;

import java.util.List;

public class SongListPlazaPresenter extends BasePresenter<List<SimpleProgramme>> implements LoadMoreListener,
        SongListPlazaView.OnTagClickListener {
    //点击的是全部
    public static final String SONG_LIST_PLAZA_ALL_TAG = "-1";

    //点击的是更多
    public static final String SONG_LIST_PLAZA_MORE_TAG = "-2";

    /**
     * Offset of the next page. Each successful page advances it by the number of items received,
     * and a tag click resets it to 0.
     */
    private int mStart = 0;
    private int pageLimit = 20;
    private SongListPlazaView plazaView;
    /**
     * Shared by all page requests; fetchData registers its listeners on it again each time it
     * runs. Tags are fetched with their own instance.
     */
    private ApiTaskUtils apiTaskUtils;

    /**
     * True while a load-more request is running. It decides between append and replace in setData
     * and whether the page loading view appears, and it is cleared when the request finishes.
     */
    private boolean isLoadMore;
    private int loadCount;


    public SongListPlazaPresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        mView = new SongListPlazaView(mContext);
        plazaView = (SongListPlazaView) mView;
        apiTaskUtils = new ApiTaskUtils<>(mContext);
        fetchData();
        getTagData();
        plazaView.setClickListener(this::onClick);
        plazaView.setLoadMoreListener(this);
        plazaView.setOnTagClickListener(this);

    }



    private void getTagData() {
        ApiTaskUtils<List<SongListTag>> apiTaskUtils = new ApiTaskUtils<>(mContext);
        apiTaskUtils.fetchDataFromNet(() -> FMApp.getFMApp().getFmApi().getSongListPlazaTag(),
                (ApiTaskUtils.SuccessListener<List<SongListTag>>) result -> {
                    addTag2TagList(result);
                });
        // A failed tag request only prints the stack trace, and the tag row is left unset.
        apiTaskUtils.setFailListener(Throwable::printStackTrace);
    }

    /**
     * 添加全部，更多到标签列表中
     *
     * @param tags
     */
    private void addTag2TagList(List<SongListTag> tags) {
        // Inserts into the fetched list itself, so the order becomes all, then more, then the
        // server's tags.
        SongListTag all = new SongListTag();
        all.name = mContext.getString(R.string.song_list_plaza_all);
        all.id = SONG_LIST_PLAZA_ALL_TAG;

        SongListTag more = new SongListTag();
        more.name = mContext.getString(R.string.song_list_plaza_more_tag);
        more.id = SONG_LIST_PLAZA_MORE_TAG;

        tags.add(0, all);
        tags.add(1, more);
        plazaView.setTagData(tags);
    }

    private void fetchData() {

        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {

                // 如果不是上拉加载就不显示页面loading动画
                if (isLoadMore) {
                    return;
                }

                loading();
            }
        });

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<List<SimpleProgramme>>() {
            //取该编辑名下的听单
            String editorId = "188236445";

            @Override
            public List<SimpleProgramme> call() throws Exception {
                // Fetches one page of an editor's song lists at the current offset, 20 per page,
                // and keeps only the result list.
                return FMApp.getFMApp().getFmApi()
                        .getEditorDetail(editorId, mStart, pageLimit).songLists.result;
            }
        }, new ApiTaskUtils.SuccessListener<List<SimpleProgramme>>() {
            @Override
            public void onSuccess(List<SimpleProgramme> result) throws Exception {

                if (result != null && !result.isEmpty()) {
                    if (plazaView.noDataView != null) {
                        plazaView.noDataView.hideNoDataView();
                    }

                    setData(result);
                    // The offset grows by the items actually received: 0 plus a page of 20 gives
                    // 20, and a following page of 7 gives 27.
                    mStart += result.size();

                    isLoadMore = false;
                    plazaView.loadMoreCompleted(true);
                } else if (isLoadMore) {
                    isLoadMore = false;
                    plazaView.loadMoreCompleted(true);
                } else {
                    // An empty first page shows the empty-state image and text in noDataView.
                    showNoData();
                    EmptyEntity emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                            mContext.getString(R.string.empty_view_not_data));
                    plazaView.noDataView.setData(emptyEntity);
                }

            }
        });

        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                e.printStackTrace();
                // A failed load-more reports false to the footer; a failed first load shows the
                // no-data state instead.
                if (isLoadMore) {
                    isLoadMore = false;
                    plazaView.loadMoreCompleted(false);
                } else {
                    showNoData();
                }
            }
        });

        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
    }

    private void updateStart(EditorDetailEntity entity) {
    }

    @Override
    public void showNoData() {
    }

    @Override
    public void setData(List<SimpleProgramme> entity) {
        // Appending needs dataEntity to hold the earlier pages, which a success outside load-more
        // sets.
        if (isLoadMore) {
            plazaView.addData(entity);
            dataEntity.addAll(entity);
        } else {
            plazaView.setData(entity);
            dataEntity = entity;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_arrow:
                ((Activity) mContext).finish();
                break;
            case R.id.tv_hottest:
                plazaView.titleChange(v.getId());
            case R.id.tv_newest:
                plazaView.titleChange(v.getId());
                break;

        }
    }


    @Override
    public void loadMore() {
        isLoadMore = true;
        fetchData();
    }

    @Override
    public void updatePlayState(int state) {

    }

    @Override
    public void onTagClick(View view, TextView textView) {
        SongListTag tag = (SongListTag) view.getTag();
        // Restarts paging at offset 0 before reloading, then marks the tapped tag as checked in
        // the view.
        mStart = 0;
        fetchData();

        // 更换不同颜色的背景
        plazaView.setTagChecked(view, textView, tag);
    }
}
