/*
 * Builds the home song-list page. It fetches list groups from the network and places a head
 * presenter followed by one list presenter per non-empty group into the container. The head
 * reflects player state and private-channel data through bus events, which are only handled once
 * the head exists. Every presenter, the head included, is kept in one list. updateViewVisibility
 * uses that list to hide views scrolled out of the window of a ScrollView given through
 * setSvSongList, and showAllView makes them all visible again. onDestroy must balance the bus
 * registration made in the constructor.
 */
package com.talderex.radio.newview.factory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.model.ListPageEntity;
import com.talderex.radio.newview.model.TypeBlockEntity;
import com.talderex.radio.newview.presenter.BasePresenter;
import com.talderex.radio.newview.presenter.ListHeadPresenter;
import com.talderex.radio.newview.presenter.SmartListPresenter;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

public class SongListPageFactory extends BaseSmartViewFactory<TypeBlockEntity> {
    /**
     * Presenters in container order, with the head first once loaded. Both visibility methods walk
     * this list.
     */
    private List<BasePresenter> presenters = new ArrayList<>();
    private ListHeadPresenter headPresenter;
    private ApiTaskUtils apiTaskUtils;
    private ScrollView svSongList;

    public SongListPageFactory(ViewGroup viewGroup) {
        super(viewGroup);
        FMBus.getInstance().register(this);
    }

    @Override
    protected void cancelLoadView() {

    }

    @Override
    protected void fetchDataFromNet() {
        apiTaskUtils = new ApiTaskUtils<ListPageEntity>(context);
        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                loadingView();
            }
        });

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener(){
            @Override
            public ListPageEntity call() throws Exception {
                return FMApp.getFMApp().getFmApi().getIndexSongList();
            }
        }, new ApiTaskUtils.SuccessListener<ListPageEntity>() {
            @Override
            public void onSuccess(ListPageEntity result) throws Exception {
                // An empty groups list shows the no-data view with the no-collect image and text,
                // and no head is made. Otherwise the head is added before the body so it sits at
                // the top of the container.
                if(result.groups.isEmpty()){
                    setNoDataEntity(new EmptyEntity(R.drawable.ic_empty_view_no_collect, context.getString(R.string.empty_view_not_data)));
                    showNoData();
                    return;
                }
                hideNoData();
                produceHeadView();
                producerView(result.groups);
            }

        });
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                e.printStackTrace();
                showNoData();
            }
        });


        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
    }

    @Override
    protected void producerView(List<TypeBlockEntity> data) {
        // Runs the (empty here) load-view cancel hook before drawing.
        cancelLoadView();
        if(data==null || data.size()==0){
            return;
        }
        produceBodyView(data);
        // The head is given focus after the body is added. The null check covers direct calls made
        // without a head view.
        if(headView==null){
            return;
        }
        headView.requestFocus();
    }

    @Override
    protected void produceBodyView(List<TypeBlockEntity> data) {
        // Groups that are null or have no song lists are skipped, so the bottom "more" goes to the
        // last group that was actually shown, not to the last index.
        SmartListPresenter lastPresenter = null;
        for (int i=0; i<data.size(); i++){
            TypeBlockEntity typeBlock = data.get(i);
            if ((typeBlock == null)) {
                continue;
            }
            if(typeBlock.songlists==null || typeBlock.songlists.size()==0){
                continue;
            }
            SmartListPresenter presenter = new SmartListPresenter(context);
            presenter.setData(typeBlock);
            setTopMargin(i, presenter);
            // The last presenter added shows the bottom "more" once the loop ends.
            lastPresenter = presenter;
            container.addView(presenter.getView());
            presenters.add(presenter);
        }
        if(lastPresenter!=null){
            lastPresenter.showBottomMore();
        }
    }

    @Override
    protected void setTopMargin(int index, BasePresenter presenter) {
        // The index is ignored, so every block, the first included, gets the same margin_item top
        // gap.
        presenter.setMargin(0, (int)context.getResources().getDimension(R.dimen.margin_item), 0, 0);
    }

    @Override
    protected void produceHeadView() {
        // Read the play state right away, so the head is correct before any later start or pause
        // event.
        headPresenter = new ListHeadPresenter(context);
        headPresenter.updatePlayState(ServiceUtils.getPlayListId());
        headView = headPresenter.getView();
        container.addView(headView);
        // Added to presenters too, so the head also takes part in the scroll-based visibility
        // updates.
        presenters.add(headPresenter);
    }

    @SuppressWarnings("unused")
    public void onEvent(FMBus.BusEvent event) {
        // the head presenter only exists once the list has loaded
        if (headPresenter == null) {
            return;
        }
        switch (event.eventId) {
            case FMBus.BUS_ID_PLAYER_START:
            case FMBus.BUS_ID_PLAYER_PAUSE:
                headPresenter.updatePlayState(ServiceUtils.getPlayListId());
                break;
            // Fills the head with the private channel data whenever the channel page reports that
            // its data is ready.
            case FMBus.BUS_ID_CHANNEL_DATA_PREPARED:
                headPresenter.setData(ChannelPageFactory.getPrivateChannel());
                break;
        }
    }

    public void setSvSongList(ScrollView scrollView) {
        this.svSongList = scrollView;
    }

    public ScrollView getSvSongList(){
        return this.svSongList;
    }

    /**
     * Does nothing until setSvSongList has been called and at least one presenter exists.
     */
    public void updateViewVisibility(){
        if(presenters==null || presenters.size()==0){
            return;
        }
        if(svSongList==null){
            return;
        }
        int scrollY = svSongList.getScrollY();
        int screenH = DisplayUtils.getScreenHeight(context);
        // The visible band runs from the scroll offset to one screen height below it. For example,
        // scrollY 600 and a screen height of 1920 give a band of 600 to 2520.
        int bottom = scrollY + screenH;
        for (int i=0; i<presenters.size(); i++){
            BasePresenter presenter = presenters.get(i);
            View itemView = presenter.getView();
            boolean visible = DisplayUtils.isVisibleInScrollView(itemView, scrollY, bottom);
            // INVISIBLE keeps each view's layout space, so hiding views does not shift the others
            // or change the scroll range.
            itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        FMBus.getInstance().unregister(this);
    }

    /**
     * Undoes updateViewVisibility by making every presenter view visible, whatever the scroll
     * position.
     */
    public void showAllView(){
        for (int i=0; i<presenters.size(); i++){
            BasePresenter presenter = presenters.get(i);
            presenter.getView().setVisibility(View.VISIBLE);
        }
    }

}
