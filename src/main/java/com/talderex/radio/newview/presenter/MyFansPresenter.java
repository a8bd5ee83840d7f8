/*
 * Loads a paged list of users from getUserLikedUser into a MyFollowUserView. It uses a shared
 * ApiTaskUtils whose prepare, success, fail and finally listeners are reinstalled on every fetch.
 * init wires the view's load-more and item-click callbacks and loads offset 0, refreshData
 * restarts from offset 0, and loadMore sets isLoadMore so the next page is appended. Empty or
 * failed first loads show a no-data page whose reload button refetches at the current offset.
 * Tapping a user opens that user's editor home page.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.artist.SimilarArtists;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.model.TimeLineEditorListEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.MyFollowUserView;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MyFansPresenter extends BasePresenter<TimeLineEditorListEntity> implements LoadMoreListener ,OnItemClickListener{


    private EmptyEntity emptyEntity;
    private MyFollowUserView myFollowUserView;
    private ApiTaskUtils<TimeLineEditorListEntity> apiTaskUtils;
    private List<SimilarArtists> similarArtistses = new ArrayList<SimilarArtists>();

    /**
     * Number of pages loaded so far; updateStart derives the next offset from it, so it must be
     * reset together with mStart.
     */
    private int loadCount;
    /**
     * Page size sent with every request and multiplied by loadCount to get the next offset.
     */
    private int pageLimit = 30;
    private int mStart = 0;

    private boolean isLoadMore;

    public MyFansPresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        mView = new MyFollowUserView(mContext);
        myFollowUserView = (MyFollowUserView) mView;
        getImplementView().setLoadMoreListener(this);
        getImplementView().setOnItemClickListener(this);
        apiTaskUtils = new ApiTaskUtils<TimeLineEditorListEntity>(mContext);
        fetchData(mStart, pageLimit);
    }

    /**
     * Resets both paging counters before fetching, so the next success counts from page one. The
     * fetch runs at offset 0, so no loading view is shown, and unless a load-more is still flagged
     * the result replaces the list.
     */
    public void refreshData(){
        loadCount = 0;
        mStart = 0;
        fetchData(0,pageLimit);
    }

    private void fetchData(int start, int limit) {
        // The loading view is shown only for requests past the first page.
        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                if (start == 0) {
                    return;
                }
                loading();
            }
        });

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<TimeLineEditorListEntity>() {
                    @Override
                    public TimeLineEditorListEntity call() throws Exception {
                        // Uses the fields mStart and pageLimit as they are when the request runs.
                        return FMApp.getFMApp().getFmApi().getUserLikedUser(mStart, pageLimit);
                    }
                }, new ApiTaskUtils.SuccessListener<TimeLineEditorListEntity>() {
                    @Override
                    public void onSuccess(TimeLineEditorListEntity timeLineEditorListEntity) {
                        // A null or empty result on a load-more only ends the footer. On a first
                        // load it shows the no-data page with the "no collect" picture and leaves
                        // the list untouched.
                        if(timeLineEditorListEntity.result == null || timeLineEditorListEntity.result.isEmpty()){
                            if(isLoadMore){
                                isLoadMore = false;
                                getImplementView().loadMoreCompleted(true);
                                return;
                            }
                            emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect, mContext.getString(R.string.empty_view_not_data));
                            showNoData();
                            myFollowUserView.noDataView.setData(emptyEntity);
                            return;
                        }
                        // Clears a no-data page from an earlier empty or failed load.
                        if(myFollowUserView.noDataView != null){
                            myFollowUserView.noDataView.hideNoDataView();
                        }
                        // Offset and rows are set before isLoadMore is cleared, since setData
                        // picks addData or a full replace from that flag.
                        updateStart(timeLineEditorListEntity);
                        setData(timeLineEditorListEntity);
                        isLoadMore = false;
                        getImplementView().loadMoreCompleted(true);
                    }
                });
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // A failed load-more ends the footer with false and keeps the list; a failed first
                // load falls back to the no-data page.
                if(isLoadMore){
                    isLoadMore = false;
                    getImplementView().loadMoreCompleted(false);
                }else {
                    showNoData();
                    e.printStackTrace();
                }
            }
        });

        // Hides the loading view once the request ends, whether it succeeded or failed.
        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
    }

    /**
     * Computes the next offset from the page count rather than adding to it. Example with total
     * 70: one page gives mStart 30 (more data), two give 60 (more data), three give 90, which is
     * at least 70, so no more.
     */
    private void updateStart(TimeLineEditorListEntity listEntity) {
        if(similarArtistses == null){
            return;
        }
        loadCount ++;
        mStart = loadCount * pageLimit;
        int total = listEntity.total;
        if(mStart >= total){
            ((MyFollowUserView) mView).isHasMoreData(false);
        }else {
            ((MyFollowUserView) mView).isHasMoreData(true);
        }
    }

    @Override
    public void showNoData() {
        mView.showNoData();
        // Reload is ignored while offline; otherwise it refetches at the current mStart and shows
        // loading inside the no-data view.
        myFollowUserView.onReloadNet(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkManager.isConnected(mContext)) {
                    return;
                }
                fetchData(mStart, pageLimit);
                myFollowUserView.noDataView.startLoading();
            }
        });
    }

    @Override
    public void setData(TimeLineEditorListEntity data) {
        // Appends the page during a load-more and otherwise replaces the view's content with the
        // whole entity.
        if(isLoadMore){
            getImplementView().addData(data);
        }else {
            mView.setData(data);
        }
    }

    @Override
    public void loadMore() {
        // The flag is set before fetching so the callbacks handle this request as a load-more.
        isLoadMore = true;
        fetchData(mStart, pageLimit);
    }

    /**
     * Reads the user id from the adapter row at the tapped position and opens the editor home page
     * with it and the value 2.
     */
    @Override
    public void onItemClick(int position, View view) {
        String uid = getImplementView().myFollowUserListAdapter.getItem(position).id;
        UIUtils.startEditorHomeActivity(mContext, uid, 2);
    }

    /**
     * Null when mView is not a MyFollowUserView; onItemClick and the callbacks rely on init having
     * set it.
     */
    public MyFollowUserView getImplementView() {
        if(mView instanceof MyFollowUserView){
            return (MyFollowUserView) mView;
        }else {
            return null;
        }
    }

    @Override
    public void updatePlayState(int state) {

    }
}
