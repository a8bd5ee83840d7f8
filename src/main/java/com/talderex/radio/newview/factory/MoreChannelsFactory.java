/*
 * Shows the genre groups held by ChannelPageFactory as a list of MoreChannelPresenter views,
 * without making a request of its own. It stays registered on FMBus until onDestroy. It pushes the
 * current playlist id to every presenter once the views are built, and again on player start and
 * pause.
 */
package com.talderex.radio.newview.factory;

import android.view.ViewGroup;

import com.talderex.radio.newview.model.GenreGroupsEntity;
import com.talderex.radio.newview.presenter.BasePresenter;
import com.talderex.radio.newview.presenter.MoreChannelPresenter;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreChannelsFactory extends BaseSmartViewFactory<GenreGroupsEntity> {

    private List<BasePresenter> presenters;

    public MoreChannelsFactory(ViewGroup container) {
        super(container);
        presenters = new ArrayList<>();
        FMBus.getInstance().register(this);
    }

    /**
     * Left empty, so no loading view is added, since the data is read from memory.
     */
    @Override
    protected void loadingView() {

    }

    @Override
    protected void fetchDataFromNet() {
        // Reads ChannelPageFactory's static genre list, so that page must have loaded first or
        // nothing is shown.
        producerView(ChannelPageFactory.getGenreGroups());
    }

    @Override
    protected void cancelLoadView() {

    }

    @Override
    protected void producerView(List<GenreGroupsEntity> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        produceBodyView(data);
        // Applies the current play state at once instead of waiting for the next player event.
        reloadPlayState(ServiceUtils.getPlayListId());
    }

    @Override
    protected void produceHeadView() {

    }

    @Override
    protected void produceBodyView(List<GenreGroupsEntity> data) {
        for (int i = 0; i < data.size(); i++) {
            GenreGroupsEntity channelsGroup = data.get(i);
            // Null groups and groups with no channels get no presenter.
            if (channelsGroup == null || channelsGroup.chls == null || channelsGroup.chls.size() == 0) {
                continue;
            }

            MoreChannelPresenter presenter = new MoreChannelPresenter(context);
            presenter.setData(channelsGroup);
            container.addView(presenter.getView());
            presenters.add(presenter);
        }
    }

    @Override
    protected void setTopMargin(int position, BasePresenter presenter) {

    }

    @Override
    public void onDestroy() {
        FMBus.getInstance().unregister(this);
    }

    /**
     * Only player start and pause are handled here; other event ids leave the presenters
     * unchanged.
     */
    public void onEvent(FMBus.BusEvent event) {
        switch (event.eventId){
            case FMBus.BUS_ID_PLAYER_START:
            case FMBus.BUS_ID_PLAYER_PAUSE:
                reloadPlayState(ServiceUtils.getPlayListId());
                break;
        }
    }

    private void reloadPlayState(int id) {
        if(presenters == null || presenters.size() == 0){
            return;
        }
        for(BasePresenter presenter : presenters){
            presenter.updatePlayState(id);
        }
    }
}
