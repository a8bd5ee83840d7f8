/*
 * Renders one TypeBlockEntity as a SmartListView and routes its clicks. setData is the working
 * entry point: it keeps the entity, creates the view, and wires item, hot-list and bottom-more
 * clicks back into this presenter. Item taps open the tapped programme's info screen with a
 * playback-list type chosen from the programme's type. The bottom-more link opens another screen
 * chosen from the block's groupId.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.TypeBlockEntity;
import com.talderex.radio.newview.view.SmartListView;
import com.talderex.radio.newview.view.adapter.SongHotListAdapter;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;

public class SmartListPresenter extends BasePresenter<TypeBlockEntity> implements View.OnClickListener {

    private SmartListView smartListView;
    public SmartListPresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {

    }

    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {
        mView.showNoData();
    }

    @Override
    public void setData(TypeBlockEntity typeBlockEntity) {
        dataEntity = typeBlockEntity;
        // A new SmartListView is made on every setData call, so its listeners are wired again by
        // the following lines. smartListView is only assigned here, so getView and showBottomMore
        // need setData to have run first.
        smartListView = new SmartListView(mContext);
        smartListView.producerView(typeBlockEntity);
        setItemClickListener();
        setHotSongListItemClickListener();
        smartListView.setBottomMoreClickListener(this);
    }

    @Override
    public void updatePlayState(int playingProgrammeId) {

    }

    private void setItemClickListener() {
        smartListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Taps that arrive before any entity is stored are ignored.
                if (dataEntity == null) return;
                // transformType maps the block's groupId to a group type. Only types 1 and 2 react
                // to taps, and both open the programme, so taps in any other group do nothing.
                int groupType = SmartListView.transformType(dataEntity.groupId);
                switch (groupType) {
                    case 1:
                        startProgramme(position);
                        break;
                    case 2:
                        startProgramme(position);
                        break;
                }
            }
        });
    }

    private void setHotSongListItemClickListener() {
        smartListView.setHotSongListItemClickListener(new SongHotListAdapter.ItemViewClickListener() {
            @Override
            public void itemViewClickListener(View view, int position) {
                // Hot-list taps skip the group-type check and open the programme at that position
                // directly.
                startProgramme(position);
            }
        });
    }

    private void startProgramme(int position) {
        // position indexes straight into songlists, so it must fall within the list the view was
        // built from.
        SimpleProgramme programme = dataEntity.songlists.get(position);
        if (programme != null) {
            // Type 1 records dailyPrivateEntry2 and opens with the user-daily playback list. Type
            // 0 and every other type record programmeEntry2 and open as a plain programme list. A
            // null entry opens nothing.
            switch (programme.type) {
                case 0:
                    StaticsUtils.recordEvent(FMApp.getFMApp(), "programmeEntry2");
                    UIUtils.startProgrammeInfo((Activity) mContext, false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, programme, -1);
                    break;
                case 1:
                    StaticsUtils.recordEvent(FMApp.getFMApp(), "dailyPrivateEntry2");
                    UIUtils.startProgrammeInfo((Activity) mContext, false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY, programme, -1);
                    break;
                default:
                    StaticsUtils.recordEvent(FMApp.getFMApp(), "programmeEntry2");
                    UIUtils.startProgrammeInfo((Activity) mContext, false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, programme, -1);
            }
        }
    }

    @Override
    public View getView() {
        return smartListView.getView();
    }

    @Override
    public void onClick(View view) {
        // Only the bottom-more view is handled; any other view routed to this listener does
        // nothing.
        if (view.getId() == R.id.tv_bottom_more) {
            bottomMoreClick();
        }
    }

    private void bottomMoreClick() {
        if (dataEntity == null) return;
        int groupType = SmartListView.transformType(dataEntity.groupId);
        switch (groupType) {
            case 1:
                // Takes the creator of the first song list, so a type-1 block needs at least one
                // entry; the block's groupName is passed along with it.
                UIUtils.startUserSongListActivity(mContext, dataEntity.songlists.get(0).creator.id, dataEntity.groupName);
                break;
            case 2:
                // Type 2 opens the category screen without passing any data from this block.
                UIUtils.startSongListCategoryActivity(mContext);
                break;
        }
    }

    public void showBottomMore() {
        smartListView.showBottomMore();
    }

}
