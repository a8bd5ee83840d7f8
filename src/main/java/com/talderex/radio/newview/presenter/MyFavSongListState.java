/*
 * Pages through the user's collected song lists for the favourites group of
 * MyMakeAndFavSongListPresenter, using the paging fields inherited from MySongListTypeState.
 * showFavSongList starts a refresh only when no page has been loaded. fetchData requests the page
 * at mStart with size pageLimit. A result with items advances mStart through updateStart, then
 * reaches the presenter through setData, which appends or replaces depending on isLoadMore. The
 * presenter is told when a load-more ends and whether more pages remain.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.SimpleProgrammes;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.utils.FileUtils;

public class MyFavSongListState extends MySongListTypeState<SimpleProgrammes> implements LoadMoreListener {

    private EmptyEntity emptyEntity;
    private final MyMakeAndFavSongListPresenter makeAndFavPresenter;

    public MyFavSongListState(Context context, MyMakeAndFavSongListPresenter makeAndFavPresenter) {
        super(context, makeAndFavPresenter);
        this.makeAndFavPresenter = makeAndFavPresenter;
    }

    @Override
    public void showFavSongList() {
        // mStart is 0 before the first page and after the presenter's refreshData resets it, so
        // reopening the group reloads only in those cases.
        if (mStart == 0) {
            refreshData();
        }
    }

    @Override
    public void fetchData() {
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // A failed load-more clears the flag and ends the view's loading state with no
                // more data, before the empty state is shown.
                if (isLoadMore) {
                    isLoadMore = false;
                    makeAndFavPresenter.loadMoreCompleted(false);
                }
                showNoData();
            }
        });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<SimpleProgrammes>() {
            @Override
            public SimpleProgrammes call() throws Exception {
                return FMApp.getFMApp().getFmApi().getCollectProgramme(mStart, pageLimit);
            }
        }, new ApiTaskUtils.SuccessListener<SimpleProgrammes>() {
            @Override
            public void onSuccess(SimpleProgrammes programmes) throws Exception {
                if (programmes.programmes.isEmpty()) {
                    // An empty page during load-more means the end was reached; returning here
                    // keeps the items already shown instead of switching to the empty state.
                    if (isLoadMore) {
                        isLoadMore = false;
                        hasMoreData = false;
                        makeAndFavPresenter.isHasMoreData(false);
                        makeAndFavPresenter.loadMoreCompleted(true);
                        return;
                    }
                    showNoData();
                } else {
                    // The no-data view is checked for null because the presenter's view may not
                    // have created it yet.
                    if (makeAndFavPresenter.makeAndFavView.noDataView != null) {
                        makeAndFavPresenter.makeAndFavView.noDataView.hideNoDataView();
                    }
                    makeAndFavPresenter.makeAndFavView.smartRefreshLayout.setVisibility(View.VISIBLE);
                    // updateStart runs before setData, and isLoadMore is cleared only after it, so
                    // a load-more page is appended rather than replacing the list.
                    updateStart(programmes);
                    setData(programmes);
                    isLoadMore = false;
                    makeAndFavPresenter.loadMoreCompleted(true);
                }
            }
        });
    }

    @Override
    public void updateStart(SimpleProgrammes programmes) {
        if (programmes != null && programmes.programmes != null) {
            loadCount++;
            // With pageLimit 20, the first load sets loadCount 1 and mStart 20, the second
            // loadCount 2 and mStart 40.
            mStart = loadCount * pageLimit;
            int total = programmes.total;
            // Only the size of the latest page is compared with total. For example, with total 45
            // and pageLimit 20, the first page sets mStart 20, which is below 45, so more pages
            // remain; the third page sets mStart 60, which ends paging.
            if (programmes.programmes.size() < total && mStart < total) {
                hasMoreData = true;
                makeAndFavPresenter.isHasMoreData(true);
            } else {
                hasMoreData = false;
                makeAndFavPresenter.isHasMoreData(false);
            }
            // The server's total is saved only on a fresh load, not on each load-more page.
            if (!isLoadMore) {
                FileUtils.saveFavProgrammeCount(mContext, total);
            }
        }
    }

    @Override
    public void setData(SimpleProgrammes programmes) {
        // A load-more page is appended to the favourites list; any other load replaces it.
        if (isLoadMore) {
            makeAndFavPresenter.addData(programmes);
        } else {
            makeAndFavPresenter.setData(programmes);
        }
    }
}
