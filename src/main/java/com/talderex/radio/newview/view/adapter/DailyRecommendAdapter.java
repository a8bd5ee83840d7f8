/*
 * Binds daily recommended programmes as cards. Each card shows the creator avatar, a cover tinted
 * with the programme's cover colour, a title, a like button, and play and share buttons. Cover
 * size is derived from the screen width when each holder is created. currentPlayId records which
 * programme is playing. updatePlayState changes it and sends a partial refresh to every data row,
 * and producePartItemView then only switches that row between its play button and playing
 * animation.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.mediaplayer.SongPartPlayer;
import com.talderex.radio.newview.model.RecommendProgrammeEntity;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.newview.view.AuditionView;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.view.CircleImageView;

public class DailyRecommendAdapter extends SmartBaseAdapter<RecommendProgrammeEntity.DailyProgramme> {
    /**
     * Cover height-to-width ratio. The corner height is added on top of width * scale.
     */
    private static final float scale = 0.834f;
    private int programmeCoverWidth;
    /**
     * Value of currentPlayId when nothing is playing.
     */
    public static final int NONE_ID = -1;

    /**
     * 记录当前播放的专辑Id
     */
    private int currentPlayId = NONE_ID;

    public DailyRecommendAdapter(Context context) {
        super(context);
    }

    private void initImageWidth() {
        // Screen width minus the left and right page padding, in pixels.
        programmeCoverWidth = (int) (DisplayUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen.page_padding_left_right) * 2);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Recomputed before every holder is built, because the inner holder's constructor reads
        // programmeCoverWidth to size the cover.
        initImageWidth();
        return new DailyRecommendViewHolder(LayoutInflater.from(context).inflate(R.layout.view_daily_recommend_item, parent, false));
    }

    public interface AdapterItemButtonClickListener {
        void onButtonClick(View view, int position, RecommendProgrammeEntity.DailyProgramme programme);
    }

    private AdapterItemButtonClickListener adapterItemButtonClickListener;

    public void setAdapterItemButtonClickListener(AdapterItemButtonClickListener adapterItemButtonClickListener) {
        this.adapterItemButtonClickListener = adapterItemButtonClickListener;
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        final DailyRecommendViewHolder dailyRecommendViewHolder = (DailyRecommendViewHolder) holder;

        ImageUtils.displayImage(context, data.get(position).creator.picture, dailyRecommendViewHolder.ivUserIcon, R.drawable.ic_default_cover);

        final GradientDrawable drawable = new GradientDrawable();
        final float dimension = context.getResources().getDimension(R.dimen.img_radius_8);
        // The radii come in pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two bottom corners are rounded.
        drawable.setCornerRadii(new float[]{0, 0, 0, 0, dimension, dimension, dimension, dimension});

        // An empty cover colour falls back to white. A non-empty one must be in a format
        // Color.parseColor accepts, or it throws IllegalArgumentException.
        int finalDefaultColor = !TextUtils.isEmpty(data.get(position).coverColor) ? Color.parseColor(data.get(position).coverColor) : Color.WHITE;

        // The same drawable and colour are used in all three callbacks, so the bottom bar is
        // tinted whether the cover is loading, fails or loads.
        ImageUtils.displayImage(context, data.get(position).covers.auto, new BitmapImageViewTarget(dailyRecommendViewHolder.ivProgrammeIcon) {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholderDrawable) {
                // The placeholder is replaced with a solid cover-colour fill, and the default icon
                // is shown over it until the bitmap arrives.
                super.onLoadStarted(null);
                drawable.setColor(finalDefaultColor);
                dailyRecommendViewHolder.rlBottomContainer.setBackground(drawable);
                dailyRecommendViewHolder.ivProgrammeIcon.setImageDrawable(new ColorDrawable(finalDefaultColor));
                dailyRecommendViewHolder.ivDefault.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed load keeps the same coloured fill and default icon as while loading.
                super.onLoadFailed(null);
                drawable.setColor(finalDefaultColor);
                dailyRecommendViewHolder.rlBottomContainer.setBackground(drawable);
                dailyRecommendViewHolder.ivProgrammeIcon.setImageDrawable(new ColorDrawable(finalDefaultColor));
                dailyRecommendViewHolder.ivDefault.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                super.onResourceReady(resource, transition);
                drawable.setColor(finalDefaultColor);
                dailyRecommendViewHolder.rlBottomContainer.setBackground(drawable);
                // INVISIBLE rather than GONE keeps the default icon's layout space while the real
                // cover is shown.
                dailyRecommendViewHolder.ivDefault.setVisibility(View.INVISIBLE);
                dailyRecommendViewHolder.ivProgrammeIcon.setImageBitmap(resource);
            }
        });

        dailyRecommendViewHolder.tvTitleDesc.setText(data.get(position).creator.name);
        dailyRecommendViewHolder.tvTitle.setText(data.get(position).title);
        // The like animation is reset on every bind so a recycled holder does not keep a previous
        // item's heart state.
        doUpdateLikeButton(dailyRecommendViewHolder.ivHeart, data.get(position).isCollected);

        dailyRecommendViewHolder.avPlaying.setProgressColor(finalDefaultColor);

        updatePlaying(dailyRecommendViewHolder, data.get(position).id);

        // Without a listener the buttons keep whatever click handlers they had before, so the
        // listener should be set before items are bound.
        if (adapterItemButtonClickListener == null) {
            return;
        }

        // All three buttons share one callback, and the receiver tells them apart by the clicked
        // view. position is fixed at bind time, while the item is read from data when the click
        // happens.
        dailyRecommendViewHolder.ivPlay.setOnClickListener(view -> adapterItemButtonClickListener.onButtonClick(view, position, data.get(position)));
        dailyRecommendViewHolder.ivShare.setOnClickListener(view -> adapterItemButtonClickListener.onButtonClick(view, position, data.get(position)));
        dailyRecommendViewHolder.ivHeart.setOnClickListener(view -> adapterItemButtonClickListener.onButtonClick(view, position, data.get(position)));
    }

    /**
     * 更新收藏状态
     */
    private void doUpdateLikeButton(LottieAnimationView ivHeart, boolean isLike) {
        // Collected items load lottie_unlike.json and the rest load lottie_like.json, each shown
        // at its first frame.
        if (isLike) {
            ivHeart.setAnimation("lottie_unlike.json");
            ivHeart.setFrame(0);
        } else {
            ivHeart.setAnimation("lottie_like.json");
            ivHeart.setFrame(0);
        }
    }

    /**
     * 获取当前播放的专辑Id
     * @return 专辑id
     */
    public int getCurrentPlayId() {
        return currentPlayId;
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {
        // Partial refresh only updates the play or playing state, leaving the cover and text
        // untouched.
        updatePlaying((DailyRecommendViewHolder) holder, data.get(position).id);
    }

    private void updatePlaying(DailyRecommendViewHolder holder, int programmeId) {
        // Only the row whose id matches currentPlayId shows the running playing animation; every
        // other row shows the play button with the animation stopped.
        if (currentPlayId == programmeId) {
            holder.ivPlay.setVisibility(View.GONE);
            holder.avPlaying.setVisibility(View.VISIBLE);
            holder.avPlaying.start();
        } else {
            holder.ivPlay.setVisibility(View.VISIBLE);
            holder.avPlaying.setVisibility(View.GONE);
            holder.avPlaying.stop();
        }
    }

    /**
     * 当播放器播放状态发生改变时调用
     * @param programmeId 播放的歌单id
     */
    @Override
    public void updatePlayState(int programmeId) {
        // Notifies every data row with PART_NOTIFY, offset by the header count. For example, with
        // 2 headers and 3 items, positions 2, 3 and 4 are refreshed.
        currentPlayId = programmeId;
        for (int nPos= 0; nPos < data.size(); ++nPos) {
            notifyItemChanged(getHeadersCount() + nPos, PART_NOTIFY);
        }
    }

    class DailyRecommendViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivUserIcon;
        private ImageView ivShare;
        private ImageView ivDefault;
        private LottieAnimationView ivHeart;
        private ImageView ivPlay;
        private RoundTopAngleImageView ivProgrammeIcon;
        private TextView tvTitleDesc;
        private TextView tvTitle;
        private RelativeLayout rlBottomContainer;
        private AuditionView avPlaying;

        DailyRecommendViewHolder(View view) {
            super(view);
            ivUserIcon = (CircleImageView) view.findViewById(R.id.iv_user_icon);
            ivShare = (ImageView) view.findViewById(R.id.iv_share);
            ivDefault = (ImageView) view.findViewById(R.id.iv_default);
            ivHeart = (LottieAnimationView) view.findViewById(R.id.iv_heart);
            ivPlay = (ImageView) view.findViewById(R.id.iv_play);
            ivProgrammeIcon = (RoundTopAngleImageView) view.findViewById(R.id.iv_programme_icon);
            tvTitleDesc = (TextView) view.findViewById(R.id.tv_title_desc);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            rlBottomContainer = (RelativeLayout) view.findViewById(R.id.rl_bottom_container);
            avPlaying = (AuditionView) view.findViewById(R.id.av_playing);
            // The playing animation reads its progress from the SongPartPlayer singleton's current
            // position and total duration.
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
            ViewGroup.LayoutParams params = ivProgrammeIcon.getLayoutParams();
            params.width = programmeCoverWidth;
            final float angleHeight = FMApp.getFMApp().getResources().getDimension(R.dimen.angle_height);
            // For example, a width of 1016 and a corner height of 24 give (int) (1016 * 0.834 +
            // 24) = (int) 871.344 = 871.
            params.height = (int) (programmeCoverWidth * scale + angleHeight);
        }
    }
}
