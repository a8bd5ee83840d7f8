/*
 * Shows the recommended song list page: a blurred header image, a horizontal banner list fed by
 * the first block, and a two-column grid fed by the second block. findView sizes the header and
 * registers a scroll listener on the container. Each scroll moves the header up with the content
 * and shows the title once the page has scrolled far enough. setData builds new adapters for both
 * lists, so the click-listener setters must be called after it.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.TypeBlockEntity;
import com.talderex.radio.newview.view.adapter.RecommendBannerAdapter;
import com.talderex.radio.newview.view.adapter.RecommendSongGridAdapter;
import com.talderex.radio.utils.BlurUtils;
import com.talderex.radio.utils.MiscUtils;

import java.util.List;

public class RecommendSongListView extends BaseView<List<TypeBlockEntity>> {

    private TextView tvTitle;
    private TextView tvTitleDesc;
    private RecyclerView rvSongListHorizontal;
    private RecyclerView rvSongListGrid;
    private RelativeLayout topTitle;
    private RelativeLayout rlHead;
    private GetTopAndBottomScrollView svContainer;
    private ImageView blurView;
    private TextView tvBack;

    public RecommendBannerAdapter recommendBannerAdapter;
    public RecommendSongGridAdapter recommendSongGridAdapter;
    private List<TypeBlockEntity> typeBlockEntities;
    /**
     * Two columns, used by the grid layout manager and its item decoration.
     */
    private final int spanCount = 2;
    /**
     * Header image height as a fraction of the screen width.
     */
    private final float blurWHScale = 0.752f;

    /**
     * How far the header can scroll up: the header height minus the status bar and action bar
     * heights.
     */
    private int headViewHeight;

    public RecommendSongListView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_recommend_song_list;
    }

    @Override
    protected void findView(View self) {
        tvTitle = (TextView) self.findViewById(R.id.tv_title);
        tvTitleDesc = (TextView) self.findViewById(R.id.tv_title_desc);
        rvSongListHorizontal = (RecyclerView) self.findViewById(R.id.rv_song_list_horizontal);
        rvSongListGrid = (RecyclerView) self.findViewById(R.id.rv_song_list_grid);
        topTitle = (RelativeLayout) self.findViewById(R.id.top_title);
        rlHead = (RelativeLayout) self.findViewById(R.id.rl_head);
        svContainer = (GetTopAndBottomScrollView) self.findViewById(R.id.sv_container);
        blurView = (ImageView) self.findViewById(R.id.blurView);
        tvBack = (TextView) self.findViewById(R.id.tv_back);

        RelativeLayout.LayoutParams layoutImageParams = (RelativeLayout.LayoutParams) blurView.getLayoutParams();
        // For example, a 1080 px wide screen gives (int)(1080 * 0.752) = 812 px.
        layoutImageParams.height = (int) (MiscUtils.getScreenWidth() * blurWHScale);
        // Continuing the example with a 72 px status bar and a 144 px action bar: 812 - 72 - 144 =
        // 596 px of travel before the header stops.
        headViewHeight = (int ) (layoutImageParams.height - MiscUtils.getStatusBarHeight() - mContext.getResources().getDimension(R.dimen.action_bar_height));

        topTitle = (RelativeLayout) self.findViewById(R.id.top_title);
        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topTitle.getLayoutParams();
        // Moves the top title bar below the status bar area.
        topParams.topMargin += MiscUtils.getStatusBarHeight();

        svContainer.setOnScrollListener(new GetTopAndBottomScrollView.OnScrollListener() {
            @Override
            public void onScrollListener(int deltaX, int deltaY, int translationX, int translationY) {
                // Only the vertical offset is used.
                scrollCover(deltaY);
                updateTitle(deltaY);
            }

        });
    }

    private void scrollCover(float deltaY) {
        // Between 0 and headViewHeight the header follows the scroll one to one; past
        // headViewHeight it stays at -headViewHeight.
        if (deltaY >= 0 && deltaY <= headViewHeight) {
            rlHead.setY(-deltaY);
        } else {
            rlHead.setY(-headViewHeight);
        }
    }

    private void updateTitle(float deltaY) {
        // The title appears once the absolute scroll offset reaches the title's own Y position
        // within its parent, and hides again below that offset.
        if (Math.abs(deltaY) >= tvTitle.getY()) {
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {

    }

    @Override
    public void setData(List<TypeBlockEntity> typeBlockEntities) {
        // Needs at least two blocks and a non-empty song list in the first; the first song list's
        // cover becomes the blurred header.
        BlurUtils.setBlurImage(mContext, typeBlockEntities.get(0).songlists.get(0).cover, blurView, 4);

        this.typeBlockEntities = typeBlockEntities;
        setSongListHorizontalAdapter();
        setSongListGridAdapter();
    }

    private void setSongListHorizontalAdapter() {
        // Each call creates a new banner adapter, so a listener set on the previous adapter is
        // lost after setData.
        recommendBannerAdapter = new RecommendBannerAdapter(mContext);
        SmartLinearLayoutManager layoutManager = new SmartLinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvSongListHorizontal.setLayoutManager(layoutManager);
        recommendBannerAdapter.setData(typeBlockEntities.get(0).songlists);
        rvSongListHorizontal.setAdapter(recommendBannerAdapter);
    }

    private void setSongListGridAdapter() {
        recommendSongGridAdapter = new RecommendSongGridAdapter(mContext);
        GridItemDecoration decoration = new GridItemDecoration((int) mContext.getResources().getDimension(R.dimen.space_list_item), spanCount, 1);
        SmartGridLayoutManager gridLayoutManager = new SmartGridLayoutManager(mContext, spanCount);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);

        recommendSongGridAdapter.setData(typeBlockEntities.get(1).songlists);
        rvSongListGrid.setLayoutManager(gridLayoutManager);
        // The decoration is added only once, so repeated setData calls do not stack the grid
        // spacing.
        if (rvSongListGrid.getItemDecorationCount() == 0) {
            rvSongListGrid.addItemDecoration(decoration);
        }
        rvSongListGrid.setAdapter(recommendSongGridAdapter);
        rvSongListGrid.setNestedScrollingEnabled(false);
        rvSongListGrid.setHasFixedSize(true);
    }

    public void setTvBackClickListener(View.OnClickListener listener) {
        tvBack.setOnClickListener(listener);
    }

    public void setBannerAdapterClickListener(OnItemClickListener listener) {
        // recommendBannerAdapter is null until setData has run.
        recommendBannerAdapter.setOnItemClickListener(listener);
    }

    public void setGridAdapterClickListener(OnItemClickListener listener) {
        recommendSongGridAdapter.setOnItemClickListener(listener);
    }
}
