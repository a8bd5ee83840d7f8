/*
 * Shows a daily recommended song-list screen: a titled RecyclerView of DailyRecAdapter cards with
 * a back arrow. setData loads the entity's list, attaches the adapter, sets the title from the
 * publish-date name and adds a footer. The listeners are attached in the constructor, before any
 * data arrives. A card tap either stops a playing preview or opens the programme info screen and
 * logs analytics. Taps on a card's play, heart and share icons are passed to
 * OneDaySongListPresenter.
 */
package com.talderex.radio.newview.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.mediaplayer.SongPartPlayer;
import com.talderex.radio.newview.model.FindEntity;
import com.talderex.radio.newview.model.RecommendProgrammeEntity;
import com.talderex.radio.newview.presenter.OneDaySongListPresenter;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.adapter.DailyRecAdapter;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.JsonObject;

public class OneDaySongListView extends BaseView<RecommendProgrammeEntity>
    implements BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Built with no data so that the constructor can attach listeners; setData fills it later.
     */
    private DailyRecAdapter adapter = new DailyRecAdapter(null);
    private RecyclerView recyclerView;
    private RelativeLayout rlBackArrow;
    private TextView tvTitle;
    private OneDaySongListPresenter mPresenter;

    public OneDaySongListView(Context context, OneDaySongListPresenter presenter) {
        super(context);
        this.mPresenter = presenter;
        setListener();
    }

    public void updatePlayState(int playId) {
        if (adapter != null) {
            adapter.updatePlayState(playId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_one_day_song_list;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    protected void findView(View view) {
        recyclerView = view.findViewById(R.id.rv_song_list);
        rlBackArrow = view.findViewById(R.id.rl_back_arrow);
        tvTitle = view.findViewById(R.id.tvTitle);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Spacing between cards comes from the daily_item_padding dimension, truncated to whole
        // pixels.
        LinearItemDecoration itemDecoration = new LinearItemDecoration((int) mContext.getResources()
            .getDimension(R.dimen.daily_item_padding));
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void setListener() {
        setItemClickListener();
        adapter.setOnItemChildClickListener(this);
    }

    private void setItemClickListener() {
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // A tap while a preview is playing only stops the preview, so a second tap is needed
            // to open the card.
            if (cheekHasPlayingItem()) {
                return;
            }
            // Ignores positions at or past the end of the data list.
            if (position >= adapter.getData().size()) {
                return;
            }
            // Each row wraps its programme in a FindEntity, and the cast expects every row's
            // content to be a DailyProgramme.
            RecommendProgrammeEntity.DailyProgramme item =
                (RecommendProgrammeEntity.DailyProgramme) ((FindEntity) adapter.getData()
                    .get(position)).getContent();

            if (item != null) {
                // Type 1 opens with the user daily playback type and any other type with the plain
                // programme type, each logging its own entry event first.
                if (item.type != 1) {
                    StaticsUtils.recordEvent(FMApp.getFMApp(), "programmeEntry2");
                    UIUtils.startProgrammeInfo((Activity) mContext,
                        false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, item, 0);
                } else {
                    StaticsUtils.recordEvent(FMApp.getFMApp(), "dailyPrivateEntry2");
                    UIUtils.startProgrammeInfo((Activity) mContext,
                        false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY, item, 0);
                }
            }

            // The poster click event is recorded even when the content is null, with an id of 0 in
            // that case, alongside the tapped position.
            JsonObject synH5PageJson = new JsonObject();
            synH5PageJson.addProperty("songlist_location", position);
            synH5PageJson.addProperty("songlist_id", item == null ? 0 : item.id);
            StaticsUtils.recordEvent(mContext, "songlist_poster_click", synH5PageJson);
        });
    }

    @Override
    public void loading() {

    }

    @Override
    public void setData(RecommendProgrammeEntity data) {
        // The new list goes in before the adapter is attached and the footer is added, so the
        // footer helper works on the current data.
        adapter.setNewData(data.dataList);
        recyclerView.setAdapter(adapter);
        setTitle(data.pubDateName);
        SpaceFooterHelper.addRecyclerViewFooter(recyclerView, adapter);
    }

    /**
     * Returns true when the tap should be swallowed. This happens with no adapter, or when a
     * preview id is set, in which case the play state is first reset to -1 and SongPartPlayer is
     * stopped. Only a current play id of -1 lets the tap through.
     */
    private boolean cheekHasPlayingItem() {
        if (adapter == null) {
            return true;
        }
        if (adapter.getCurrentPlayId() == -1) {
            return false;
        }
        adapter.updatePlayState(-1);
        SongPartPlayer.getInstance().stopPlayer();

        return true;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Uses the same FindEntity to DailyProgramme cast as item clicks; child ids other than
        // play, heart and share are ignored.
        RecommendProgrammeEntity.DailyProgramme data =
            (RecommendProgrammeEntity.DailyProgramme) ((FindEntity) adapter.getItem(position)).getContent();
        switch (view.getId()) {
            case R.id.iv_play:
                mPresenter.onPlayButtonClicked(data);
                break;
            case R.id.iv_heart:
                mPresenter.onCollectButtonClicked(view,data);
                break;
            case R.id.iv_share:
                mPresenter.onShareButtonButtonClicked(data);
                break;
            default:
                break;
        }
    }


    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Needs findView to have run first, because rlBackArrow is assigned there.
     */
    public void setRlBackArrowClickListener(View.OnClickListener clickListener) {
        rlBackArrow.setOnClickListener(clickListener);
    }
}
