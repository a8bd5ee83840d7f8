/*
 * Drives a paged message list. init builds a MessageView, makes this presenter its load-more and
 * item-click listener, and fetches the first page through one shared ApiTaskUtils. Each fetch
 * reinstalls the prepare, success, fail and finally listeners on that helper. On success the
 * offset advances and rows either replace or extend the list, depending on isLoadMore. An empty or
 * failed first load swaps in the no-data page, whose reload button fetches again at the current
 * offset, and every callback reads the shared fields mStart, pageLimit and isLoadMore.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Message;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.model.MessageListEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.MessageView;

import java.util.ArrayList;
import java.util.List;

public class MessagePresenter extends BasePresenter<MessageListEntity> implements LoadMoreListener,OnItemClickListener {

    private EmptyEntity emptyEntity;
    private MessageView messageView;
    private ApiTaskUtils<MessageListEntity> apiTaskUtils;
    private List<Message> messageList = new ArrayList<Message>();

    private int loadCount;
    /**
     * Page size sent with every request, and the step mStart moves by after each successful page.
     */
    private int pageLimit = 30;
    /**
     * Offset of the next page to request; it starts at 0 and only grows, in updateStart.
     */
    private int mStart = 0;

    /**
     * Set while a loadMore request is pending; callbacks use it to append rather than replace, and
     * to end the list footer, and they clear it when done.
     */
    private boolean isLoadMore;

    public MessagePresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        mView = new MessageView(mContext);
        messageView = (MessageView) mView;
        getImplementView().setLoadMoreListener(this);
        getImplementView().setOnItemClickListener(this);
        apiTaskUtils = new ApiTaskUtils<MessageListEntity>(mContext);
        // The first request runs at offset 0, so onPre skips the loading view for it.
        fetchData(mStart, pageLimit);
    }

    private void fetchData(int start, int limit) {
        // The prepare step shows the loading view only for pages after the first; start is the
        // value captured when fetchData was called.
        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                if (start == 0) {
                    return;
                }
                loading();
            }
        });

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<MessageListEntity>() {
                    @Override
                    public MessageListEntity call() throws Exception {
                        // The request reads the fields mStart and pageLimit when it runs, not the
                        // start and limit arguments.
                        return FMApp.getFMApp().getFmApi().getMessageList(mStart, pageLimit);
                    }
                }, new ApiTaskUtils.SuccessListener<MessageListEntity>() {
                    @Override
                    public void onSuccess(MessageListEntity messageListEntity) {
                        // A null or empty result on a load-more only ends the footer. On a first
                        // load it shows the no-data page with the "no collect" picture instead of
                        // touching the list.
                        if(messageListEntity.result == null || messageListEntity.result.isEmpty()){
                            if(isLoadMore){
                                isLoadMore = false;
                                getImplementView().loadMoreCompleted(true);
                                return;
                            }
                            emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect, mContext.getString(R.string.empty_view_not_data));
                            showNoData();
                            messageView.noDataView.setData(emptyEntity);
                            return;
                        }
                        // Hides a no-data page left by an earlier empty or failed load before real
                        // rows arrive.
                        if(messageView.noDataView != null){
                            messageView.noDataView.hideNoDataView();
                        }
                        // updateStart and setData run before the flag is cleared because setData
                        // reads isLoadMore to choose between addData and a full replace.
                        updateStart(messageListEntity);
                        setData(messageListEntity);
                        isLoadMore = false;
                        getImplementView().loadMoreCompleted(true);
                    }
                });
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // A failed load-more only ends the footer with false and leaves the list and
                // offset as they were; a failed first load shows the no-data page.
                if(isLoadMore){
                    isLoadMore = false;
                    getImplementView().loadMoreCompleted(false);
                }else {
                    showNoData();
                    e.printStackTrace();
                }
            }
        });

        // The finally step hides the loading view after both success and failure.
        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
    }

    /**
     * Moves mStart on by one page and tells the view whether more rows remain. Example with total
     * 45: the first page gives mStart 30, below 45, so more data; the second gives 60, at least
     * 45, so no more.
     */
    private void updateStart(MessageListEntity listEntity) {
        if(messageList == null){
            return;
        }
        loadCount ++;
        mStart = mStart + pageLimit;
        int total = listEntity.total;
        if(mStart >= total){
            ((MessageView) mView).isHasMoreData(false);
        }else {
            ((MessageView) mView).isHasMoreData(true);
        }
    }

    @Override
    public void showNoData() {
        mView.showNoData();
        // The reload handler does nothing when offline; otherwise it refetches at the current
        // mStart and puts the no-data view into its loading state.
        messageView.onReloadNet(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkManager.isConnected(mContext)) {
                    return;
                }
                fetchData(mStart, pageLimit);
                messageView.noDataView.startLoading();
            }
        });
    }

    @Override
    public void setData(MessageListEntity data) {
        // Appends the page during a load-more and otherwise hands the whole entity to the view as
        // its new content.
        if(isLoadMore){
            getImplementView().addData(data);
        }else {
            mView.setData(data);
        }
    }

    @Override
    public void loadMore() {
        // The flag is set before fetching so the success and fail callbacks treat this request as
        // a load-more.
        isLoadMore = true;
        fetchData(mStart, pageLimit);
    }

    @Override
    public void onItemClick(int position, View view) {

    }

    /**
     * Returns null when mView is not a MessageView; init makes it one, so calls made before init
     * get null.
     */
    public MessageView getImplementView() {
        if(mView instanceof MessageView){
            return (MessageView) mView;
        }else {
            return null;
        }
    }

    @Override
    public void updatePlayState(int state) {

    }
}
