/*
 * Builds the channel home page. It fetches the index channel data, sorts the groups by groupId
 * into a head group and content groups, and adds one presenter view per group to the container.
 * The genre groups from the same response are kept in a static list for MoreChannelsFactory and
 * announced with a BUS_ID_CHANNEL_DATA_PREPARED event. Every presenter it creates is kept, so that
 * player start, pause and meta change events can update their play state.
 */
package com.talderex.radio.newview.factory;

import android.view.ViewGroup;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.newview.model.ChannelGroupEntity;
import com.talderex.radio.newview.model.ChannelPageEntity;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.model.GenreGroupsEntity;
import com.talderex.radio.newview.presenter.BasePresenter;
import com.talderex.radio.newview.presenter.ChannelHeadPresenter;
import com.talderex.radio.newview.presenter.ChannelHotSortPresenter;
import com.talderex.radio.newview.presenter.ChannelSingerPresenter;
import com.talderex.radio.newview.presenter.ChannelSongPresenter;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelPageFactory extends BaseSmartViewFactory<ChannelGroupEntity> {

    /**
     * These are the groupId values that process recognises; groups with any other id are dropped.
     */
    private static final int CHANNEL_HEAD = 0;
    private static final int CHANNEL_FROM_SINGER = 1;
    private static final int CHANNEL_FROM_SONG = 2;
    private static final int CHANNEL_HOT_SORT = 7;

    /**
     * These lists are static, so getPrivateChannel and getGenreGroups can read them without an
     * instance; each new factory replaces them with empty lists until its own fetch succeeds.
     */
    private static List<ChannelGroupEntity> headList;
    private List<ChannelGroupEntity> contentList;
    private static List<GenreGroupsEntity> moreSortList;//所有的纵向表格数据

    private List<BasePresenter> presenters;

    private ApiTaskUtils apiTaskUtils;

    public ChannelPageFactory(ViewGroup container) {
        super(container);
        headList = new ArrayList<>();
        contentList = new ArrayList<>();
        moreSortList = new ArrayList<>();
        presenters = new ArrayList<>();
        FMBus.getInstance().register(this);
    }

    @Override
    protected void fetchDataFromNet() {
        // A fresh ApiTaskUtils is made for every fetch, including retries from the empty view.
        apiTaskUtils = new ApiTaskUtils<ChannelPageEntity>(context);
        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                loadingView();
            }
        });

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<ChannelPageEntity>() {
            @Override
            public ChannelPageEntity call() throws Exception {
                return FMApp.getFMApp().getFmApi().getIndexChannels();
            }
        }, new ApiTaskUtils.SuccessListener<ChannelPageEntity>() {
            @Override
            public void onSuccess(ChannelPageEntity data) throws Exception {
                // Emptiness is judged by genreGroups alone. The head and body views are produced
                // before the genre list is replaced and the prepared event is posted, so listeners
                // of that event see the new list.
                if(data.genreGroups.isEmpty()){
                    setNoDataEntity(new EmptyEntity(R.drawable.ic_empty_view_no_collect, context.getString(R.string.empty_view_not_data)));
                    showNoData();
                }else {
                    hideNoData();
                    producerView(process(data.groups));
                    // The list is cleared and refilled in place, so a reference already obtained
                    // from getGenreGroups sees the new data.
                    moreSortList.clear();
                    moreSortList.addAll(data.genreGroups);
                    FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CHANNEL_DATA_PREPARED));
                }
            }
        });

        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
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

    /**
     * Routes each group by groupId: 0 goes to headList, 1, 2 and 7 go to contentList, and any
     * other id is skipped; only contentList is returned. The first head group's channel list is
     * then reversed in place, so channels [a, b, c] become [c, b, a]. This requires at least one
     * group with id 0.
     */
    private List<ChannelGroupEntity> process(List<ChannelGroupEntity> list){
        for(ChannelGroupEntity entity : list){
            switch (entity.groupId){
                case CHANNEL_HEAD:
                    headList.add(entity);
                    break;
                case CHANNEL_FROM_SINGER:
                case CHANNEL_FROM_SONG:
                case CHANNEL_HOT_SORT:
                    contentList.add(entity);
                    break;
            }
        }
        Collections.reverse(headList.get(0).chls);
        return contentList;
    }

    @Override
    protected void cancelLoadView() {

    }

    @Override
    protected void producerView(List<ChannelGroupEntity> data) {
        cancelLoadView();
        // When no content group was found nothing is added, not even the head view.
        if (data == null || data.size() == 0) {
            return;
        }
        produceHeadView();
        produceBodyView(data);
    }

    @Override
    protected void produceHeadView() {
        ChannelHeadPresenter presenter = new ChannelHeadPresenter(context);
        headView = presenter.getView();
        container.addView(headView);
        presenters.add(presenter);
        // Only the first head group is shown.
        presenter.setData(headList.get(0));
    }

    @Override
    protected void produceBodyView(List<ChannelGroupEntity> data) {
        for (int i = 0 ; i < data.size() ; i++) {
            ChannelGroupEntity channelsGroup = data.get(i);
            // Null groups and groups without channels are skipped without creating a presenter.
            if (channelsGroup == null || channelsGroup.chls == null || channelsGroup.chls.size() == 0) {
                continue;
            }

            BasePresenter presenter = getPresenter(channelsGroup.groupId);
            presenter.setData(channelsGroup);
            // i is the index in data, so skipped groups still count: if the entry at index 0 is
            // skipped, no group gets the first-item margin.
            setTopMargin(i, presenter);
            container.addView(presenter.getView());
            presenters.add(presenter);
        }
    }

    /**
     * Maps a content groupId to a new presenter of the matching kind; ids other than 1, 2 and 7
     * give null.
     */
    private BasePresenter getPresenter(int groupId){
        BasePresenter presenter;
        switch (groupId){
            case CHANNEL_FROM_SINGER:
                presenter = new ChannelSingerPresenter(context);
                break;
            case CHANNEL_FROM_SONG:
                presenter = new ChannelSongPresenter(context);
                break;
            case CHANNEL_HOT_SORT:
                presenter = new ChannelHotSortPresenter(context);
                break;
            default:
                presenter = null;
                break;
        }
        return presenter;
    }

    @Override
    protected void setTopMargin(int position, BasePresenter presenter) {
        // Index 0 gets margin_top_channel_first and every later index gets margin_top_list, each
        // applied as the top margin with the dimension truncated to int.
        if(position == 0){
            presenter.setMargin(0, (int)context.getResources().getDimension(R.dimen.margin_top_channel_first), 0, 0);
        }else {
            presenter.setMargin(0, (int)context.getResources().getDimension(R.dimen.margin_top_list), 0, 0);
        }
    }

    @Override
    public void onDestroy() {
        FMBus.getInstance().unregister(this);
    }

    /**
     * Handler for the FMBus registration made in the constructor; start, pause and meta change
     * events all push the current playlist id from ServiceUtils to every presenter.
     */
    public void onEvent(FMBus.BusEvent event) {
        switch (event.eventId){
            case FMBus.BUS_ID_PLAYER_START:
            case FMBus.BUS_ID_PLAYER_PAUSE:
            case FMBus.BUS_ID_META_CHANGE:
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

    /**
     * Returns the channel at index 1 of the first head group, read after process has reversed that
     * list; returns null while no head group has been loaded.
     */
    public static Channels.Channel getPrivateChannel() {
        if(headList.size() == 0){
            return null;
        }
        return headList.get(0).chls.get(1);
    }

    public static List<GenreGroupsEntity> getGenreGroups() {
        return moreSortList;
    }
}
