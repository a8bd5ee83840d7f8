/*
 * Loads a paged list of followed artists from getUserLikedArtist into a MyFollowArtistView. init
 * wires the view's load-more, item-click and reload callbacks, loads offset 0 through a shared
 * ApiTaskUtils whose listeners are reinstalled on every fetch, and registers with FMBus. A
 * BUS_ID_UPDATE_FOLLOW_ARTIST event restarts paging from offset 0, and onDestroy must be called to
 * undo the registration. Rows are appended during a load-more and replace the list otherwise;
 * tapping an artist opens its artist page.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.artist.SimilarArtists;
import com.talderex.radio.apimodel.userlikedartist.UserLikedArtist;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.MyFollowArtistView;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MyFollowArtistPresenter extends BasePresenter<List<SimilarArtists>> implements LoadMoreListener ,OnItemClickListener{
    private EmptyEntity emptyEntity;
    private MyFollowArtistView myFollowArtistView;

    /**
     * Pages loaded so far; the next offset is derived from it, so it is reset together with
     * mStart.
     */
    private  int loadCount;
    /**
     * Fixed page size per request and the unit the offset grows by.
     */
    private final int pageLimit = 30;
    private  int mStart = 0;
    private List<SimilarArtists> similarArtistses = new ArrayList<SimilarArtists>();
    /**
     * Typed on the UserLikedArtist response; only its artist list reaches setData.
     */
    private ApiTaskUtils<UserLikedArtist> apiTaskUtils;

    private boolean isLoadMore;

    public MyFollowArtistPresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        mView = new MyFollowArtistView(mContext);
        myFollowArtistView = (MyFollowArtistView) mView;
        getImplementView().setLoadMoreListener(this);
        getImplementView().setOnItemClickListener(this);
        // The reload button is wired once here and refetches at the current mStart, with no
        // connectivity check.
        getImplementView().onReloadNet(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchData(mStart,pageLimit);
            }
        });
        apiTaskUtils = new ApiTaskUtils<UserLikedArtist>(mContext);
        fetchData(mStart,pageLimit);
        // onDestroy holds the matching unregister for this registration.
        FMBus.getInstance().register(this);
    }

    private void fetchData(int start, int limit) {
        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            // Checks the field mStart, not the start argument, so the loading view is skipped
            // whenever the offset is 0, including after updateData resets it.
            @Override
            public void onPre() {
                if (mStart == 0) {
                    return;
                }
                loading();
            }
        });

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<UserLikedArtist>() {
                    @Override
                    public UserLikedArtist call() throws Exception {
                        // Reads the fields mStart and pageLimit at the moment the request runs.
                        return FMApp.getFMApp().getFmApi().getUserLikedArtist(mStart, pageLimit);
                    }
                }, new ApiTaskUtils.SuccessListener<UserLikedArtist>() {
                    @Override
                    public void onSuccess(UserLikedArtist entity) throws Exception {
                        // An empty artist list on a load-more keeps the shown list and stops further
                        // loading; otherwise it shows the no-data page. getArtists() must not be
                        // null here.
                        if(entity.getArtists().isEmpty()){
                            // An empty load-more also marks the view as having no more data before
                            // ending the footer.
                            if(isLoadMore){
                                isLoadMore = false;
                                getImplementView().isHasMoreData(false);
                                getImplementView().loadMoreCompleted(true);
                                return;
                            }
                            showNoData();
                            emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect, mContext.getString(R.string.empty_view_not_data));
                            getImplementView().noDataView.setData(emptyEntity);
                            return;
                        }
                        // Offset and rows are set before isLoadMore is cleared, because setData
                        // reads the flag to append or replace.
                        updateStart(entity);
                        setData(entity.getArtists());
                        isLoadMore = false;
                        getImplementView().loadMoreCompleted(true);
                    }
                });
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // A failed load-more ends the footer with false; a failed first load shows the
                // no-data page.
                if(isLoadMore){
                    isLoadMore = false;
                    getImplementView().loadMoreCompleted(false);
                }else {
                    showNoData();
                }
            }
        });

        // Hides the loading view when the request ends, on both success and failure.
        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
    }

    /**
     * Next offset is page count times page size. Example with total 45: page one gives mStart 30
     * (more data); page two gives 60, at least 45, so the view is told there is no more.
     */
    private void updateStart(UserLikedArtist listEntity) {
        if(similarArtistses == null){
            return;
        }
        loadCount ++;
        mStart = loadCount * pageLimit;
        int total = listEntity.getTotal();
        if(mStart >= total){
            ((MyFollowArtistView) mView).isHasMoreData(false);
        }else {
            ((MyFollowArtistView) mView).isHasMoreData(true);
        }
    }


    @Override
    public void showNoData() {
        mView.showNoData();
    }

    @Override
    public void setData(List<SimilarArtists> data) {
        // Appends the artists during a load-more and otherwise replaces the view's list with them.
        if(isLoadMore){
            getImplementView().addData(data);
        }else {
            mView.setData(data);
        }
    }
    /**
     * Null when mView is not a MyFollowArtistView; every use here assumes init has run.
     */
    private MyFollowArtistView getImplementView() {
        if(mView instanceof MyFollowArtistView){
            return (MyFollowArtistView) mView;
        }else {
            return null;
        }
    }


    @Override
    public void updatePlayState(int state) {

    }

    @Override
    public void loadMore() {
        // The flag is set before fetching so the callbacks treat this request as a load-more.
        isLoadMore = true;
        fetchData(mStart, pageLimit);
    }

    /**
     * A missing row or an empty id is ignored. Otherwise the tap is recorded and the artist page
     * opens with mContext cast to Activity, so the presenter must be built with an Activity.
     */
    @Override
    public void onItemClick(int position, View view) {
        SimilarArtists similarArtists = myFollowArtistView.myFollowListAdapter.getItem(position);
        if(similarArtists != null){
            String uid = similarArtists.getId();
            if (!TextUtils.isEmpty(uid)) {
                StaticsUtils.recordEvent(mContext, "LikedArtistEnteredArtistPage");
                UIUtils.startArtistActivity((Activity) mContext,false,uid,1);
            }
        }
    }

    /**
     * Only BUS_ID_UPDATE_FOLLOW_ARTIST reloads the list; other events are ignored.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        if (event.eventId == FMBus.BUS_ID_UPDATE_FOLLOW_ARTIST) {
            updateData();
        }
    }


    /**
     * Resets both counters so the list reloads from the first page; the fetched page replaces the
     * list unless a load-more is still flagged.
     */
    private void updateData(){
        mStart = 0;
        loadCount = 0;
        fetchData(mStart,pageLimit);
    }

    /**
     * Must be called when the owner goes away, to undo the FMBus register made in init.
     */
    public void onDestroy(){
        FMBus.getInstance().unregister(this);
    }

}
