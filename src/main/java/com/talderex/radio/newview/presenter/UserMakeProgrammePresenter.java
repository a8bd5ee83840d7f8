/*
 * Pages through the programmes the user has created, 30 per request. It starts from refreshData
 * and appends further pages through loadMore. mStart and loadCount track the next offset, and
 * isLoadMore tells the shared success and fail handlers whether to append or replace. An empty
 * first page shows a no-data view with a make button. If the user is not logged in, that button
 * opens a login dialog, and onResult then opens the make screen and reloads the list.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.UserMakeProgrammeListView;
import com.talderex.radio.ui.ProgrammeActivity;
import com.talderex.radio.ui.programme.ProgrammeUtils;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.ProgrammeRecordUtils;
import com.talderex.radio.utils.UIUtils;

public class UserMakeProgrammePresenter extends BasePresenter<ProgrammeCreations> implements LoadMoreListener,
        OnItemClickListener, ProgrammeActivity.OnActivityResultListener {
    /**
     * Request code for the login dialog; onResult compares the returned code with it.
     */
    public static final  int REQUEST_LOGIN = 1;
    private              ApiTaskUtils<ProgrammeCreations> apiTaskUtils;
    private UserMakeProgrammeListView userMakeView;
    /**
     * Offset of the next page to request, derived as loadCount * pageLimit.
     */
    private int                       mStart       = 0;
    private int                       pageLimit    = 30;
    /**
     * Number of successful page replies since the last refresh.
     */
    private int                       loadCount;
    /**
     * True only while a loadMore request is in flight; success and failure reset it.
     */
    private boolean                   isLoadMore;
    private EmptyEntity               emptyEntity;

    public UserMakeProgrammePresenter(Context mContext) {
        super(mContext);
    }

    @Override
    public void init() {
        // emptyEntity is still null here; initEmptyView builds it and sets it on noDataView
        // afterwards.
        mView = new UserMakeProgrammeListView(mContext, emptyEntity);
        userMakeView = (UserMakeProgrammeListView) mView;
        userMakeView.setLoadMoreListener(this);
        apiTaskUtils = new ApiTaskUtils<>(mContext);
        userMakeView.setOnItemClickListener(this);

        refreshData();
        initEmptyView();
    }

    private void initEmptyView() {
        emptyEntity = new EmptyEntity(
                R.drawable.ic_empty_view_no_collect,
                mContext.getString(R.string.empty_view_not_song_list)
        );
        userMakeView.noDataView.setData(emptyEntity);
        // The make button is hidden in the no-data layout by default and is shown only for this
        // list.
        TextView tvActionNew = (TextView) userMakeView.noDataView.getView().findViewById(R.id.tvActionNew);
        tvActionNew.setVisibility(View.VISIBLE);
        tvActionNew.setText(mContext.getString(R.string.make));
        tvActionNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMake();
            }
        });
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Resets paging so the next reply replaces the list starting at offset 0.
        mStart = 0;
        loadCount = 0;
        fetchData();
    }

    private void fetchData() {
        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                // The full loading view is skipped for the first page (offset 0) and shown only
                // for later pages.
                if (mStart == 0) {
                    return;
                }
                loading();
            }
        });
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // A failed load-more closes the footer as failed and keeps the shown list, while a
                // failed first load shows the no-data view.
                if (isLoadMore) {
                    isLoadMore = false;
                    userMakeView.loadMoreCompleted(false);
                } else {
                    showNoData();
                }
            }
        });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<ProgrammeCreations>() {
            @Override
            public ProgrammeCreations call() throws Exception {
                // mStart and pageLimit are read when the call runs, after any change made by
                // refreshData or updateStart.
                return FMApp.getFMApp().getFmApi().getCreations(mStart, pageLimit);     
            }
        }, new ApiTaskUtils.SuccessListener<ProgrammeCreations>() {
            @Override
            public void onSuccess(ProgrammeCreations programmeCreations) throws Exception {
                // An empty page still goes through updateStart and setData below. Only an empty
                // first page shows the no-data view; an empty load-more page keeps the shown list.
                if (programmeCreations.songlists.isEmpty()) {
                    if (!isLoadMore) {
                        showNoData();
                    }
                } else {
                    userMakeView.noDataView.hideNoDataView();
                }
                updateStart(programmeCreations);
                setData(programmeCreations);
                // Cleared only after setData, which reads the flag to choose between appending and
                // replacing.
                isLoadMore = false;
                userMakeView.loadMoreCompleted(true);
            }
        });
        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });

    }

    /**
     * The offset advances only on successful replies, and the has-more state comes from the
     * reported total.
     */
    private void updateStart(ProgrammeCreations result) {
        if (result == null) {
            return;
        }
        loadCount++;
        // Example: total 45 gives mStart 30 after the first page, so more remain. After the second
        // page mStart is 60, which is at least 45, so loading stops. Total 0 stops after the first
        // reply.
        mStart = loadCount * pageLimit;
        int total = result.total;
        if (mStart >= total) {
            userMakeView.isHasMoreData(false);
        } else {
            userMakeView.isHasMoreData(true);
        }
        // The total is saved only on first-page loads.
        if (!isLoadMore) {
            FileUtils.saveMakeProgrammeCount(mContext, total);
        }
    }

    @Override
    public void showNoData() {
        mView.showNoData();
    }

    @Override
    public void setData(ProgrammeCreations programmeCreations) {
        // Load-more pages are appended and first pages replace the list.
        if (isLoadMore) {
            userMakeView.addData(programmeCreations);
        } else {
            mView.setData(programmeCreations);
        }
    }

    @Override
    public void loadMore() {
        // The flag is set before the request so the success and fail listeners treat the reply as
        // a page to append.
        isLoadMore = true;
        fetchData();
    }

    @Override
    public void onItemClick(int pos, View view) {
        final ProgrammeCreations.ProgrammeCreation item = userMakeView.adapter.getItem(pos);
        // When the item has no creator, it is treated as made by the user.
        boolean isUserMake = true;
        if (item != null && item.creator != null) {
            isUserMake = ProgrammeUtils.checkIsUserMake(item.creator.id);
        }
        if (item != null) {
            SimpleProgramme programme = new SimpleProgramme(item);
            UIUtils.startProgrammeInfo((Activity) mContext, false, false,
                    MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, programme, isUserMake, false, -1);
            // Records the open action against the programme id with action code 2.
            ProgrammeRecordUtils.recordUserActionCommon(item.id, 2);
        }
    }

    @Override
    public void updatePlayState(int status) {

    }

    @Override
    public void onResult(int resultCode) {
        // Only the login request code counts. It opens the make screen and reloads the list from
        // offset 0.
        if (resultCode == REQUEST_LOGIN) {
            goMakeProgrammertActivity();
            refreshData();
        }
    }

    public void clickMake() {
        // Logged-out users get the login dialog, and the make screen opens later through onResult.
        if (!FMApp.getFMApp().getAccountManager().isLogin()) {
            GuideDialogUtils.showLoginDialog((FragmentActivity) mContext, REQUEST_LOGIN, false, null);
            return;
        }
        goMakeProgrammertActivity();
    }

    private void goMakeProgrammertActivity() {
        UIUtils.startMakeProgrammertActivity(mContext, false, null);
    }
}
