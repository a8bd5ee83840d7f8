/*
 * Feeds a daily recommendation list with two row kinds. Type 1 is a single programme card with
 * cover, title, creator, date and play, share and like controls; type 2 is a nested horizontal
 * list of hot programmes built with DailyRecHotAdapter. Each card's coverColor tints its bottom
 * panel, its placeholder and its audition progress. currentPlayId, set by updatePlayState, decides
 * which card shows the running audition animation instead of its play button, and every change
 * triggers a full rebind.
 */
package com.talderex.radio.newview.view.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.mediaplayer.SongPartPlayer;
import com.talderex.radio.newview.model.FindEntity;
import com.talderex.radio.newview.model.RecommendProgrammeEntity;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.newview.utils.TextFontsUtils;
import com.talderex.radio.newview.view.AuditionView;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class DailyRecAdapter extends BaseMultiItemQuickAdapter<FindEntity, BaseViewHolder> {
    public static final int NONE_ID = -1;
    /**
     * Id of the programme whose card shows the audition animation; NONE_ID means no card does.
     */
    private int currentPlayId = NONE_ID;
    /**
     * Cover height-to-width ratio; the computed height also adds the angle_height dimension.
     */
    private static final float SCALE = 0.834F;
    private int programmeCoverWidth;
    private Typeface typeface;

    public DailyRecAdapter(List<FindEntity> data) {
        super(data);
        initImageWidth();
        typeface = TextFontsUtils.getFontHeavy();
        addItemType(1, R.layout.view_daily_rec_item);
        addItemType(2, R.layout.user_daily_hot_programme);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected void convert(BaseViewHolder helper, FindEntity item) {
        switch (item.getItemType()) {
            case 1:
                RecommendProgrammeEntity.DailyProgramme dailyProgramme = (RecommendProgrammeEntity.DailyProgramme)
                        item.getContent();
                // Created on each bind and shared by the three load callbacks. The eight radii are
                // x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
                // bottom corners are rounded.
                GradientDrawable drawable = new GradientDrawable();
                float dimension = mContext.getResources().getDimension(R.dimen.img_radius_8);
                drawable.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, dimension, dimension,
                        dimension, dimension});
                // A null or empty coverColor falls back to white. A non-empty value that
                // Color.parseColor cannot read throws IllegalArgumentException.
                int defaultColor = !TextUtils.isEmpty(dailyProgramme.coverColor) ?
                        Color.parseColor(dailyProgramme.coverColor) : Color.WHITE;
                RoundTopAngleImageView ivIcon = helper.getView(R.id.iv_programme_icon);

                ViewGroup.LayoutParams params = ivIcon.getLayoutParams();
                params.width = programmeCoverWidth;
                float diff = FMApp.getFMApp().getResources().getDimension(R.dimen.angle_height);
                // For a 984 px cover width, the height is 984 × 0.834 = 820.656 plus angle_height,
                // truncated to int.
                params.height = (int) (programmeCoverWidth * SCALE + diff);

                ImageUtils.displayImage(mContext, dailyProgramme.covers.auto, new BitmapImageViewTarget
                        (ivIcon) {
                    @Override
                    public void onLoadStarted(Drawable errorDrawable) {
                        super.onLoadStarted(null);
                        drawable.setColor(defaultColor);
                        helper.getView(R.id.rl_bottom_container).setBackground(drawable);
                        helper.setImageDrawable(R.id.iv_programme_icon, new ColorDrawable(defaultColor));
                        helper.setVisible(R.id.iv_default, true);
                        helper.setGone(R.id.tfl_tag, false);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(null);
                        drawable.setColor(defaultColor);
                        helper.getView(R.id.rl_bottom_container).setBackground(drawable);
                        helper.setImageDrawable(R.id.iv_programme_icon, new ColorDrawable(defaultColor));
                        helper.setVisible(R.id.iv_default, true);
                        helper.setGone(R.id.tfl_tag, false);
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        super.onResourceReady(bitmap, transition);
                        drawable.setColor(defaultColor);
                        helper.getView(R.id.rl_bottom_container).setBackground(drawable);
                        helper.setImageBitmap(R.id.iv_programme_icon, bitmap);
                        helper.setVisible(R.id.iv_default, false);
                        helper.setGone(R.id.tfl_tag, true);
                    }
                });
                helper.setText(R.id.tv_title, dailyProgramme.title);
                helper.setText(R.id.tv_title_desc, dailyProgramme.creator.name);
                // setGone shows the date row when isShowDate is true and removes it otherwise.
                helper.setGone(R.id.layout_date, dailyProgramme.isShowDate);
                helper.setText(R.id.tv_date, dailyProgramme.pubDateName);

                helper.setTypeface(typeface, R.id.tv_title);
                helper.setTypeface(typeface, R.id.tv_date);

                AuditionView avPlaying = helper.getView(R.id.av_playing);
                // The animation asks the SongPartPlayer singleton for position and duration each
                // time it needs them.
                avPlaying.setGetDurationListener(new AuditionView.GetDurationListener() {
                    @Override
                    public int getCurrentPosition() {
                        return SongPartPlayer.getInstance().getCurrentPosition();
                    }

                    @Override
                    public int getTotalDuration() {
                        return SongPartPlayer.getInstance().getTotalDuration();
                    }
                });
                avPlaying.setProgressColor(defaultColor);
                // The card animates only when its programme id equals currentPlayId.
                updatePlaying(helper, avPlaying, ((RecommendProgrammeEntity.DailyProgramme) item.getContent()).id);
                doUpdateLikeButton(helper.getView(R.id.iv_heart), ((RecommendProgrammeEntity.DailyProgramme) item.getContent()).isCollected);
                // Clicks on these three views go to the adapter's child click listener instead of
                // being handled here.
                helper.addOnClickListener(R.id.iv_play, R.id.iv_share, R.id.iv_heart);
                break;
            case 2:
                ArrayList<RecommendProgrammeEntity.DailyProgramme> channels = (ArrayList<RecommendProgrammeEntity
                        .DailyProgramme>) item.getContent();
                // Returning early leaves the row's views as they were before this bind.
                if (channels == null || channels.isEmpty()) {
                    return;
                }
                RecyclerView mRecyclerView = helper.getView(R.id.recyclerView);
                // A new layout manager and a new DailyRecHotAdapter are created on every bind of
                // this row.
                LinearLayoutManager subjectLayoutManager = new LinearLayoutManager(mContext);
                subjectLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mRecyclerView.setLayoutManager(subjectLayoutManager);
                DailyRecHotAdapter mDailyRecHotAdapter = new DailyRecHotAdapter(channels);
                mRecyclerView.setAdapter(mDailyRecHotAdapter);
                // The decoration is added only once per RecyclerView, so rebinding a recycled row
                // does not stack extra offsets.
                if (mRecyclerView.getItemDecorationCount() == 0) {
                    mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                                   RecyclerView.State state) {
                            // The first item gets 25 dp on the left, and every item gets 20 dp on
                            // the right.
                            if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition() == 0) {
                                outRect.left = DisplayUtils.dip2px(mContext, 25);
                            }
                            outRect.right = DisplayUtils.dip2px(mContext, 20);
                        }
                    });
                }
                helper.addOnClickListener(R.id.tv_title);
                mDailyRecHotAdapter.setOnItemClickListener((adapter, view, position) -> {
                    RecommendProgrammeEntity.DailyProgramme programme = mDailyRecHotAdapter.getData().get(position);
                    if (programme != null) {
                        // Type 1 opens the user daily playlist and logs dailyPrivateEntry2; any
                        // other type opens a programme playlist and logs programmeEntry2. mContext
                        // must be an Activity for the cast to succeed.
                        if (programme.type != 1) {
                            StaticsUtils.recordEvent(FMApp.getFMApp(), "programmeEntry2");
                            UIUtils.startProgrammeInfo((Activity) mContext, false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, programme, 0);
                        } else {
                            StaticsUtils.recordEvent(FMApp.getFMApp(), "dailyPrivateEntry2");
                            UIUtils.startProgrammeInfo((Activity) mContext, false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY, programme, 0);
                        }
                    }
                });

                break;
        }

    }

    /**
     * Swaps the play button for the running animation on the current card and stops the animation
     * on every other card, since a recycled holder may still be animating.
     */
    private void updatePlaying(BaseViewHolder helper, AuditionView avPlaying, int programmeId) {
        if (currentPlayId == programmeId) {
            helper.setVisible(R.id.iv_play, false);
            helper.setVisible(R.id.av_playing, true);
            avPlaying.start();
        } else {
            helper.setVisible(R.id.iv_play, true);
            helper.setVisible(R.id.av_playing, false);
            avPlaying.stop();
        }
    }

    /**
     * A collected programme loads the unlike animation and an uncollected one the like animation,
     * each reset to frame 0 so the button shows its starting frame until played.
     */
    private void doUpdateLikeButton(LottieAnimationView view, boolean isCollected) {
        if (isCollected) {
            view.setAnimation("lottie_unlike.json");
            view.setFrame(0);
        } else {
            view.setAnimation("lottie_like.json");
            view.setFrame(0);
        }
    }

    /**
     * Returns NONE_ID until updatePlayState is first called.
     */
    public int getCurrentPlayId() {
        return currentPlayId;
    }

    /**
     * Runs from the constructor, so screen size and padding are read through the application
     * instance. Width is the screen width minus the padding on both sides.
     */
    private void initImageWidth() {
        programmeCoverWidth = (int) (DisplayUtils.getScreenWidth(FMApp.getFMApp()) -
                FMApp.getFMApp().getResources().getDimension(R.dimen.page_padding_left_right) * 2);
    }

    /**
     * Any id is accepted, including NONE_ID to clear the mark. The full refresh rebinds every
     * card, so the old card stops animating and the new one starts.
     */
    public void updatePlayState(int newPlayId) {
        currentPlayId = newPlayId;
        notifyDataSetChanged();
    }
}
