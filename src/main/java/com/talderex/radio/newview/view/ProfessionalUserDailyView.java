/*
 * Builds the user-daily song list screen: a full-width cover with a title and description, a play
 * bar, and a song list inside a bottom container that the user drags upward over the cover.
 * findView finds and sizes the views, then sets up the SlideUp panel, and setData fills the texts,
 * cover and adapter from a Programme. While the panel slides, the onSlide listener shrinks the
 * play bar's side margins and padding, turns it flat and white, and tints the status bar;
 * onPanelChanged applies the same status bar rule from outside. The adapter and no-data view are
 * created in the constructor, and the click setters forward listeners to views or to the adapter.
 */
package com.talderex.radio.newview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.utils.TextFontsUtils;
import com.talderex.radio.newview.view.slideUp.SlideUp;
import com.talderex.radio.newview.view.slideUp.SlideUpBuilder;
import com.talderex.radio.ui.programme.NewSongListDetailAdapter;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.Utils;
import com.ytjojo.shadowlayout.ShadowLayout;

public class ProfessionalUserDailyView extends BaseView<Programme> {

    private RelativeLayout rlBackArrow;
    private ImageView ivBack;
    private RelativeLayout rlTitleBar;
    private TextView tvListTitle;
    private TextView tvListDesc;
    private RelativeLayout rlPlayIcon;
    private LinearLayout llBatchOperation;
    private TextView tvSongNum;
    private LinearLayout llRecyclerContainer;
    private SlideErebusRecyclerView recyclerView;
    public SlideUpBuilder slideUpBuilder;
    /**
     * Public, so callers outside this view can reach the panel once findView has built it; it is
     * null before that.
     */
    public SlideUp slideUp;
    /**
     * Layout params of the play bar, read once in setSlideView; onSlide changes this object in
     * place instead of assigning new params.
     */
    private RelativeLayout.LayoutParams shadowParams;
    private ErebusRelativeLayout rlBottomContainer;
    private LinearLayout.LayoutParams bottomContainerParams;
    private ShadowLayout shadowPlayBar;
    /**
     * Window of the hosting Activity, used only to tint the status bar; findView gets it by
     * casting the context, so this view must be created with an Activity context.
     */
    private Window window;
    private ImageView ivSongListCover;

    public NewSongListDetailAdapter adapter;
    public BaseNoDataView noDataView;
    private Programme programme;

    /**
     * Integer slide percent at which the play bar is fully flattened: percents 1 to 15
     * interpolate, and anything above snaps to the flat, white look.
     */
    private final int TARGET_PERCENT = 15;    //微动画改变进度

    public ProfessionalUserDailyView(Context context) {
        super(context);
        // -1 and the user-daily playback list type go straight to the adapter; the adapter exists
        // before any view is found, so setItemClickListener works even before setData.
        adapter = new NewSongListDetailAdapter(context, -1, MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY);
        noDataView = new BaseNoDataView(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_professional_user_daily;
    }

    @Override
    protected void findView(View view) {
        rlBackArrow = (RelativeLayout) view.findViewById(R.id.rl_back_arrow);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        rlTitleBar = (RelativeLayout) view.findViewById(R.id.rl_title_bar);
        llRecyclerContainer = (LinearLayout) view.findViewById(R.id.ll_recycler_container);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) rlTitleBar.getLayoutParams();
        // Pushes the title bar down by the status bar height so that it is laid out below the
        // status bar area.
        titleParams.topMargin += MiscUtils.getStatusBarHeight();
        tvListTitle = (TextView) view.findViewById(R.id.tv_list_title);
        tvListTitle.setTypeface(TextFontsUtils.getFontHeavy());
        tvListDesc = (TextView) view.findViewById(R.id.tv_list_desc);
        ivSongListCover = (ImageView) view.findViewById(R.id.iv_song_list_cover);
        rlPlayIcon = (RelativeLayout) view.findViewById(R.id.rl_play_icon);
        llBatchOperation = (LinearLayout) view.findViewById(R.id.ll_batch_operation);
        tvSongNum = (TextView) view.findViewById(R.id.tv_song_num);
        rlBottomContainer = (ErebusRelativeLayout) view.findViewById(R.id.rl_bottom_container);
        shadowPlayBar = (ShadowLayout) view.findViewById(R.id.shadow_play_bar);


        RelativeLayout.LayoutParams layoutImageParams = (RelativeLayout.LayoutParams) ivSongListCover.getLayoutParams();
        // Stretches the cover to the full screen width.
        layoutImageParams.width = MiscUtils.getScreenWidth();

        // Measures the play bar with unspecified specs, before any layout pass, to learn its
        // natural height.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        shadowPlayBar.measure(w, h);
        bottomContainerParams = (LinearLayout.LayoutParams) rlBottomContainer.getLayoutParams();
        // Makes the sliding container as tall as the screen plus the status bar.
        bottomContainerParams.height = DisplayUtils.getScreenHeight(mContext) + MiscUtils.getStatusBarHeight();
        // Half the play bar height, negated: for example, a 120 px bar gives -60, which raises the
        // container by 60 px through its top margin and shifts the list up by the same amount.
        int dpY = -shadowPlayBar.getMeasuredHeight() / 2;
        bottomContainerParams.topMargin = dpY;
        llRecyclerContainer.setTranslationY(dpY);

        recyclerView = (SlideErebusRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the recycler does not dispatch its scrolling to nested
        // scrolling parents.
        recyclerView.setNestedScrollingEnabled(false);
        window = (((Activity) mContext)).getWindow();
        // setSlideView needs rlBottomContainer and shadowPlayBar already found, so it must run
        // after the lookups above.
        setSlideView();
        setVgContainer(rlBottomContainer);
    }

    private void setSlideView() {
        shadowParams = (RelativeLayout.LayoutParams) shadowPlayBar.getLayoutParams();
        slideUpBuilder = new SlideUpBuilder(rlBottomContainer)
                .withStartState(SlideUp.State.SHOWED)
                .withStartGravity(Gravity.TOP)
                .withTouchableAreaDp(2000)
                .withSlideFromOtherView(rlBottomContainer)
                .withListeners(new SlideUp.Listener.Slide() {
                    @Override
                    public void onSlide(float percent) {
                        // On every slide step, tells the recycler whether the container has
                        // reached the status bar line.
                        recyclerView.setSliderAtTop(rlBottomContainer.getY() <= MiscUtils.getStatusBarHeight());
                        int shadowBarMarginHorizontal = (int) mContext.getResources().getDimension(R.dimen.margin_programme_info_head);
                        int shadowBarPadding = (int) mContext.getResources().getDimension(R.dimen.margin_6);
                        // percent is truncated to int first, so 0.9 counts as 0; values below 0
                        // match none of the branches and leave the bar unchanged.
                        if ((int)percent <= TARGET_PERCENT && (int)percent > 0) {
                            // Linear shrink, with the integer division done first: with a 30 px
                            // margin, 30/15 = 2, so percent 5 gives 30 - 2*5 = 20 and percent 15
                            // gives 0. If the dimension is not a multiple of 15, the step rounds
                            // down and some margin remains at 15.
                            int margin = shadowBarMarginHorizontal - shadowBarMarginHorizontal/TARGET_PERCENT * (int)percent;
                            int padding = shadowBarPadding - shadowBarPadding/TARGET_PERCENT * (int)percent;
                            shadowParams.setMargins(margin, 0, margin, 0);
                            // The bottom padding stays at its full value while the other three
                            // sides shrink.
                            shadowPlayBar.setPadding(padding, padding, padding, shadowBarPadding);
                            shadowPlayBar.setBackgroundColor(0);
                        } else if ((int)percent == 0) {
                            shadowPlayBar.setPadding(shadowBarPadding, shadowBarPadding, shadowBarPadding, shadowBarPadding);
                            shadowParams.setMargins(shadowBarMarginHorizontal, 0, shadowBarMarginHorizontal, 0);
                            shadowPlayBar.setBackgroundColor(0);
                            recyclerView.setSliderAtTop(false);
                        } else if ((int)percent > TARGET_PERCENT) {
                            shadowParams.setMargins(0, 0, 0, 0);
                            shadowPlayBar.setPadding(0, 0, 0, shadowBarPadding);
                            shadowPlayBar.setBackgroundResource(R.color.bg_white);
                            if (rlBottomContainer.getY() <= MiscUtils.getStatusBarHeight()) {
                                setStatusBarColor(mContext.getResources().getColor(R.color.bg_white));
                            } else {
                                setStatusBarColor(0);
                            }
                        }
                    }
                });

        slideUp = slideUpBuilder.build();
    }

    private void setStatusBarColor(int color) {
        // Window.setStatusBarColor exists from Lollipop on; on older releases the call is skipped
        // and the status bar is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
    }

    public void onPanelChanged(boolean state) {
        // Same status bar rule as the onSlide listener, except that a true state forces white
        // wherever the container is.
        if (rlBottomContainer.getY() <= MiscUtils.getStatusBarHeight() || state) {
            setStatusBarColor(mContext.getResources().getColor(R.color.bg_white));
        } else {
            setStatusBarColor(0);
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
        noDataView.hideNoDataView();
        // After hideNoDataView resets it, the no-data view is added to the sliding container at
        // match-parent size (-1, -1).
        rlBottomContainer.addView(noDataView.mView, -1, -1);
        noDataView.setMargin(rlBottomContainer);
    }

    @Override
    public void onReloadNet(View.OnClickListener listener) {
        // The whole no-data view and its action text retry with the same listener.
        noDataView.getView().setOnClickListener(listener);
        noDataView.tvActionNew.setOnClickListener(listener);
    }

    @Override
    public void setData(Programme programme) {
        // The no-data view is hidden even when programme is null; in that case nothing else
        // changes.
        noDataView.hideNoDataView();
        if (programme == null) {
            return;
        }

        this.programme = programme;
        tvListTitle.setText(programme.title);
        tvListDesc.setText(programme.description);
        // programme.songs must be non-null here, because its size is the format argument of the
        // count string.
        tvSongNum.setText(String.format(mContext.getResources().getString(R.string.count_music), programme.songs.size()));
        if (!TextUtils.isEmpty(programme.titleColor)) {
            // Color.parseColor throws IllegalArgumentException on a color string it does not
            // recognise; the same color is applied to the title and the description.
            tvListTitle.setTextColor(Color.parseColor(programme.titleColor));
            tvListDesc.setTextColor(Color.parseColor(programme.titleColor));
        }
        if (programme.covers != null) {
            // Without covers, the cover image keeps whatever it showed before.
            ImageUtils.displayImage(Utils.getSuitableCover(mContext, programme), ivSongListCover);
        }

        adapter.setData(programme.songs);
        // Every call re-attaches the adapter and sets up the footer again, then a full refresh
        // redraws the rows.
        recyclerView.setAdapter(adapter);
        SpaceFooterHelper.setFooter(recyclerView, adapter);
        adapter.notifyDataSetChanged();
    }

    public void setPlayIconClickListener(View.OnClickListener listener) {
        rlPlayIcon.setOnClickListener(listener);
    }

    public void upDataOfflineStatus(int itemDownloading) {
    }

    public void setBatchOperationClickListener(View.OnClickListener listener) {
        llBatchOperation.setOnClickListener(listener);
    }

    public void setBackArrowClickListener(View.OnClickListener listener) {
        rlBackArrow.setOnClickListener(listener);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setVgContainer(ViewGroup vgContainer) {
        // Hands the given container to the recycler; findView passes the sliding bottom container.
        recyclerView.setVgContainer(vgContainer);
    }
}
