/*
 * Base for paged song-list loaders driven by a presenter through Host. refreshData resets the
 * paging counters and loadMore marks a follow-up page; both call the subclass's fetchData, which
 * reports back through the Host callbacks.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;

import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.newview.utils.ApiTaskUtils;

public abstract class MySongListTypeState<T> {

    protected int mStart = 0;
    /**
     * Page size, with mStart as the offset that subclasses advance in updateStart.
     */
    protected int pageLimit = 100;
    protected int loadCount;

    protected boolean isLoadMore;
    protected boolean hasMoreData;

    protected Context mContext;

    protected ApiTaskUtils<T> apiTaskUtils;
    protected Host myHomePagePresenter;

    /**
     * The presenter a state reports to: MyHomePagePresenter and MyMakeAndFavSongListPresenter.
     */
    public interface Host {
        void showNoData();

        void loadMoreCompleted(boolean success);

        void isHasMoreData(boolean hasMoreData);

        void setData(ProgrammeCreations data);

        void addData(ProgrammeCreations data);
    }

    public MySongListTypeState(Context context, Host presenter) {
        mContext = context;
        myHomePagePresenter = presenter;
        init();
    }

    /**
     * Runs from the constructor, so an override runs before subclass field initializers and must
     * call super to get apiTaskUtils.
     */
    protected void init() {
        apiTaskUtils = new ApiTaskUtils<>(mContext);
    }

    /**
     * Resets the offset and count but leaves isLoadMore as it was.
     */
    public void refreshData() {
        mStart = 0;
        loadCount = 0;
        fetchData();
    }

    public void showNoData() {
        myHomePagePresenter.showNoData();
    }

    /**
     * isLoadMore is never cleared in this class.
     */
    public void loadMore() {
        isLoadMore = true;
        fetchData();
    }

    public boolean hasMoreData() {
        return hasMoreData;
    }

    protected abstract void fetchData();

    protected abstract void setData(T data);

    protected abstract void updateStart(T data);

    protected abstract void showFavSongList();
}
