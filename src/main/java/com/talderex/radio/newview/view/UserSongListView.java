/*
 * Displays one user song list page: a blurred cover header, a list of song lists bound through
 * CollectionSongListAdapter, a follow button and a description popup. findView looks up and sizes
 * the views and registers a scroll listener on svContainer. On each scroll event that listener
 * first slides the header with scrollCover, then shows or hides the small title bar with
 * updateTitle. setData fills the header text, binds the adapter, builds the popup through
 * initDescPop and fills it through setPopData, then sets the follow button. setData reads the
 * views that findView looks up, so findView has to run first.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.myspin.serversdk.maps.MySpinJavaScriptHandler;
import com.talderex.radio.R;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.UserSongListEntity;
import com.talderex.radio.newview.utils.TextFontsUtils;
import com.talderex.radio.newview.view.adapter.CollectionSongListAdapter;
import com.talderex.radio.ui.programme.ProgrammeDescView;
import com.talderex.radio.utils.BlurUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.MiscUtils;

public class UserSongListView extends BaseView<UserSongListEntity> {

    /**
     * Blur radius passed to BlurUtils for both the header background and the popup's blurred
     * cover.
     */
    private static final int blurSize = 4;
    /**
     * Height-to-width ratio of the popup's blurred cover; on a 1080 px wide screen it gives
     * (int)(1080 * 0.813) = 878 px.
     */
    private float blurWHScale = 0.813f;
    private RecyclerView rvSongList;
    private CollectionSongListAdapter mAdapter;
    private TextView tvCollect;
    private TextView tvTitle;
    private TextView tvBack;
    private TextView tvListTitle;
    private TextView tvDesc;
    private RelativeLayout topTitle;
    private RelativeLayout rlHead;
    private UserSongListEntity data;

    private ImageView blueImg;
    private GetTopAndBottomScrollView svContainer;

    /**
     * Hidden top part of the header, 36% of the screen width, which updateTitle subtracts from the
     * scroll offset.
     */
    private float scrollTopHeight;
    /**
     * Furthest the header may slide up; scrollCover clamps its shift to this value.
     */
    private int headViewHeight;

    private ProgrammeDescView descView;
    private ImageView ivBlurCoverPop;
    private ImageView ivCoverPop;
    private TextView tvTitlePop;
    private TextView tvDescPop;
    private View actionBarPop;

    public UserSongListView(Context context) {
        super(context);
        mAdapter = new CollectionSongListAdapter(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_user_song_page;
    }

    @Override
    protected void findView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.GONE);
        tvBack = (TextView) view.findViewById(R.id.tv_back);
        rvSongList = (RecyclerView) view.findViewById(R.id.rv_song_list);
        blueImg = (ImageView) view.findViewById(R.id.blurView);
        ((RelativeLayout.LayoutParams) blueImg.getLayoutParams()).height = MiscUtils.getScreenWidth();
        scrollTopHeight = (float) (MiscUtils.getScreenWidth() * 0.36);
        // With a 1080 px screen, a 63 px status bar and a 144 px action bar, this is (int)(1080 -
        // 388.8 - 63 - 144) = 484 px.
        headViewHeight = (int) (MiscUtils.getScreenWidth() - MiscUtils.getScreenWidth() * 0.36
                - MiscUtils.getStatusBarHeight()
                - mContext.getResources().getDimension(R.dimen.action_bar_height));

        topTitle = (RelativeLayout) view.findViewById(R.id.top_title);
        ((RelativeLayout.LayoutParams)topTitle.getLayoutParams()).topMargin += MiscUtils.getStatusBarHeight();
        svContainer = (GetTopAndBottomScrollView) view.findViewById(R.id.sv_container);
        rlHead = (RelativeLayout) view.findViewById(R.id.rl_head);
        // Scrolls the header's content up by the same 36% of screen width kept in scrollTopHeight,
        // hiding that part of the cover.
        rlHead.scrollTo(0, (int) (MiscUtils.getScreenWidth() * 0.36));
        tvListTitle = (TextView)view.findViewById(R.id.tv_list_title);
        tvListTitle.setTypeface(TextFontsUtils.getFontBold());
        tvCollect = (TextView)view.findViewById(R.id.tv_collect);
        tvDesc = (TextView)view.findViewById(R.id.tv_desc);
        svContainer.setOnScrollListener(new GetTopAndBottomScrollView.OnScrollListener() {
            @Override
            public void onScrollListener(int l, int t,int oldl,int oldt) {
                // t is the new vertical scroll offset of the container.
                scrollCover(t);
                updateTitle(t);
            }
        });
    }

    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {

    }

    /**
     * Moves the header up by the scroll offset, one pixel per pixel scrolled; once the offset
     * passes headViewHeight the header stays pinned at -headViewHeight.
     */
    private void scrollCover(float offsetTop) {
        if (offsetTop >= 0 && offsetTop <= headViewHeight) {
            rlHead.setY(-offsetTop);
        } else {
            rlHead.setY(-headViewHeight);
        }
    }

    /**
     * The title bar appears once the offset minus the hidden header part reaches the list title's
     * y; with scrollTopHeight 388.8 and a title at y 600, it shows from an offset of 988.8.
     */
    private void updateTitle(float offsetTop) {
        if (Math.abs(offsetTop)-scrollTopHeight >= tvListTitle.getY()) {
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    /**
     * data must not be null, because its fields are read directly; initDescPop has to come before
     * setPopData because it looks up the popup views that setPopData fills.
     */
    @Override
    public void setData(UserSongListEntity data) {
        this.data = data;
        tvListTitle.setText(data.name);
        tvTitle.setText(data.name);
        tvDesc.setText(data.intro);
        BlurUtils.setBlurImage(mContext, this.data.picture, blueImg, blurSize);
        setAdapter();
        initDescPop(getView());
        setPopData(data);
        setCollectButton(data.isFollowedByUser);
        // The follow button is shown only when the list can be followed; its look still follows
        // isFollowedByUser.
        if (data.canFollow) {
            tvCollect.setVisibility(View.VISIBLE);
        } else {
            tvCollect.setVisibility(View.GONE);
        }
    }

    /**
     * Each call installs a new vertical layout manager and rebinds the same adapter instance.
     */
    private void setAdapter() {
        mAdapter.setData(data.songlists);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        LinearItemDecoration itemDecoration = new LinearItemDecoration((int)mContext.getResources().getDimension(R.dimen.space_list_item));
        rvSongList.setLayoutManager(layoutManager);
        rvSongList.setAdapter(mAdapter);
        // The spacing decoration is added only once, so repeated setData calls don't stack extra
        // gaps between items.
        if (rvSongList.getItemDecorationCount() == 0) {
            rvSongList.addItemDecoration(itemDecoration);
        }
        rvSongList.setHasFixedSize(true);
        // With nested scrolling off, the enclosing svContainer does the scrolling, so its listener
        // receives the offsets that drive the header.
        rvSongList.setNestedScrollingEnabled(false);
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    /**
     * Reuses the popup built by initDescPop; only when none exists yet is one created here, with
     * the activity from MySpinJavaScriptHandler.
     */
    public void showDescDialog() {
        if (descView == null) {
            descView = new ProgrammeDescView(MySpinJavaScriptHandler.getActivity(), getView());
        }
        descView.show();
    }

    /**
     * Creates the popup once, then on every call looks up its views again and sizes them.
     */
    private void initDescPop(View view) {
        if (descView == null) {
            descView = new ProgrammeDescView(mContext, view);
        }
        ivBlurCoverPop = (ImageView)descView.getPopView().findViewById(R.id.iv_cover_blur_pop);
        ivCoverPop = (ImageView)descView.getPopView().findViewById(R.id.iv_cover_pop);
        tvTitlePop = (TextView)descView.getPopView().findViewById(R.id.tv_title_pop);
        tvDescPop = (TextView)descView.getPopView().findViewById(R.id.tv_desc_pop);
        actionBarPop = descView.getPopView().findViewById(R.id.action_bar_pop);
        ivBlurCoverPop.getLayoutParams().height = (int)(MiscUtils.getScreenWidth() * blurWHScale);
        int margin = (int) mContext.getResources().getDimension(R.dimen.margin_desc_cover);
        // The cover is made square, the screen width minus the margin on each side; 1080 - 2 * 48
        // = 984 px.
        ivCoverPop.getLayoutParams().height = MiscUtils.getScreenWidth() - margin*2;
        ivCoverPop.getLayoutParams().width = MiscUtils.getScreenWidth() - margin*2;
        ((RelativeLayout.LayoutParams)actionBarPop.getLayoutParams()).topMargin = MiscUtils.getStatusBarHeight();
    }

    /**
     * Public so a caller can switch the button between followed and not followed, for example
     * after handling its click.
     */
    public void setCollectButton(boolean isCollected) {
        if (isCollected) {
            tvCollect.setBackgroundResource(R.drawable.bg_list_detail_collected);
            tvCollect.setText(R.string.str_title_already_attention);
            tvCollect.setTextColor(mContext.getResources().getColor(R.color.color_white));
        } else {
            tvCollect.setBackgroundResource(R.drawable.bg_list_detail_uncollect);
            tvCollect.setText(R.string.str_title_attention);
            tvCollect.setTextColor(mContext.getResources().getColor(R.color.color_large_title));
        }
    }

    private void setPopData(UserSongListEntity data) {
        BlurUtils.setBlurImage(mContext, data.picture, ivBlurCoverPop, blurSize);
        ImageUtils.displayImage(mContext, data.picture, ivCoverPop, R.drawable.bg_cover_default);
        // A null or empty name or intro is shown as an empty string.
        tvTitlePop.setText(TextUtils.isEmpty(data.name)?"":data.name);
        tvDescPop.setText(TextUtils.isEmpty(data.intro)?"":data.intro);
    }

    public void setOnBackListener(View.OnClickListener onClickListener) {
        tvBack.setOnClickListener(onClickListener);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mAdapter.setOnItemClickListener(itemClickListener);
    }

    public void setCollectClickListener(View.OnClickListener onClickListener){
        tvCollect.setOnClickListener(onClickListener);
    }

    /**
     * The list title and the description share one listener, so a tap on either runs the same
     * action.
     */
    public void setListTitleClickListener(View.OnClickListener onClickListener){
        tvListTitle.setOnClickListener(onClickListener);
        tvDesc.setOnClickListener(onClickListener);
    }
}
