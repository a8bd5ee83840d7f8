/*
 * Loads the song lists the signed-in user created for the home page and passes each page to the
 * Host presenter. When logged out it skips the network and reports an empty result. Otherwise it
 * requests getCreations at the current offset through the inherited apiTaskUtils, then updates
 * paging and hands the data over. isLoadMore, set by the superclass on load-more, decides whether
 * the Host appends or replaces.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.manager.AccountManager;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.utils.FileUtils;

public class MyMakeSongListState extends MySongListTypeState<ProgrammeCreations>
        implements LoadMoreListener {
    public MyMakeSongListState(Context context, Host myHomePagePresenter) {
        super(context, myHomePagePresenter);
    }

    @Override
    public void fetchData() {

        AccountManager accountManager = FMApp.getFMApp().getAccountManager();
        // updateStart(null) returns at once, so paging is unchanged. setData(null) then clears the
        // list on a first load, or adds nothing during load-more.
        if (!accountManager.isLogin()) {

            updateStart(null);
            setData(null);
            isLoadMore = false;
            myHomePagePresenter.loadMoreCompleted(true);
            return;
        }

        // A failure ends a pending load-more footer as failed, and in either case shows the
        // no-data state.
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                if (isLoadMore) {
                    isLoadMore = false;
                    myHomePagePresenter.loadMoreCompleted(false);
                }

                showNoData();
            }
        });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<ProgrammeCreations>() {
            @Override
            public ProgrammeCreations call() throws Exception {
                return FMApp.getFMApp().getFmApi().getCreations(mStart, pageLimit);
            }
        }, new ApiTaskUtils.SuccessListener<ProgrammeCreations>() {
            @Override
            public void onSuccess(ProgrammeCreations songListResult) throws Exception {

                // updateStart and setData both read isLoadMore, so the flag is cleared only after
                // them.
                updateStart(songListResult);
                setData(songListResult);
                isLoadMore = false;
                myHomePagePresenter.loadMoreCompleted(true);
            }
        });
    }

    @Override
    public void updateStart(ProgrammeCreations result) {
        if (result == null || result.songlists == null) {
            return;
        }
        loadCount++;
        mStart = loadCount * pageLimit;
        int total = result.total;
        boolean isSatisfied = result.songlists.size() < total && mStart < total;
        if (isSatisfied) {
            hasMoreData = true;
            myHomePagePresenter.isHasMoreData(true);
        } else {
            hasMoreData = false;
            myHomePagePresenter.isHasMoreData(false);
        }

        // The created-list count is saved only on first loads and refreshes, not on appended
        // pages.
        if (!isLoadMore) {
            FileUtils.saveMakeProgrammeCount(mContext, total);
        }
    }

    @Override
    public void setData(ProgrammeCreations result) {
        if (isLoadMore) {
            myHomePagePresenter.addData(result);
        } else {
            myHomePagePresenter.setData(result);
        }
    }

    @Override
    protected void showFavSongList() {
    }
}
