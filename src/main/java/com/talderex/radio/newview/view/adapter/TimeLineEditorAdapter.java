/*
 * Binds editor cards, each with a programme cover, the editor's avatar and a coloured translucent
 * mask over the cover. Each card also shows follow state, title, editor name, update date and
 * follower count. getViewHolder recomputes itemWidth from the screen before each holder is built,
 * because the holder constructor sizes the cover and bottom bar from it. Taps on the heart area go
 * to a RedHeartClickListener, together with the card's views and position, so the caller can
 * update the heart and count in place.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Creator;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.newview.utils.StringUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.TextUtils;
import com.talderex.radio.view.CircleImageView;

public class TimeLineEditorAdapter extends SmartBaseAdapter<Creator> {

    private RedHeartClickListener redHeartClickListener;
    /**
     * Screen width minus the padding on both sides. It is set in getViewHolder and read by every
     * new holder.
     */
    private int itemWidth; // item宽度
    /**
     * Applied as cover height = itemWidth × this value.
     */
    private final float programmeIconScale = 0.584f; // 歌单封面的宽高比
    /**
     * Applied to the cover height, not to the width, to get the bar height.
     */
    private final float bottomBarIconScale = 0.368f; // 底部bar的宽高比

    public TimeLineEditorAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int view_type) {
        // Must run before the holder is constructed, since initViewParams reads itemWidth.
        initImageWidth();
        View view = LayoutInflater.from(context).inflate(R.layout.item_time_line_editor, parent, false);
        return new TimeLineEditorViewHolder(view);
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder viewHolder, final int position) {
        final TimeLineEditorViewHolder timeLineEditorViewHolder = (TimeLineEditorViewHolder) viewHolder;
        ImageUtils.displayImage(context, data.get(position).editorSnapshot.covers.auto,
                timeLineEditorViewHolder.ivProgrammeIcon, R.drawable.bg_cover_default);
        ImageUtils.displayImage(context, data.get(position).picture,
                timeLineEditorViewHolder.ivUserIcon, R.drawable.bg_cover_default);

        GradientDrawable drawable = new GradientDrawable();
        float roundRadius = context.getResources().getDimension(R.dimen.img_radius_8);
        // The eight values are (x, y) radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top two corners are rounded.
        drawable.setCornerRadii(new float[]{roundRadius, roundRadius, roundRadius, roundRadius, 0, 0, 0, 0});
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
        // coverColor must be a valid colour such as a #RRGGBB value.
        drawable.setColor(Color.parseColor(data.get(position).editorSnapshot.coverColor));
        drawable.setAlpha(178); // 透明度255*70%
        timeLineEditorViewHolder.viewMask.setBackground(drawable);

        // Both branches set the image, so a reused holder never keeps the previous card's heart.
        if (data.get(position).isFollowedByUser) {
            timeLineEditorViewHolder.ivRedHeart.setImageResource(R.drawable.ic_red_heart_sel);
        } else {
            timeLineEditorViewHolder.ivRedHeart.setImageResource(R.drawable.ic_red_heart_unsel);
        }

        timeLineEditorViewHolder.tvProgrammeDesc.setText(data.get(position).editorSnapshot.title);
        timeLineEditorViewHolder.tvProgrammeEditor.setText(data.get(position).name);
        timeLineEditorViewHolder.tvProgrammeEditorTime.setText(String
                .format(StringUtils.getString(R.string.str_update_date), data.get(position).editorSnapshot.publishTimeName));
        timeLineEditorViewHolder.tvLikeNum.setText(TextUtils.formatNum(data.get(position).followedCount));

        // The handler is attached only if a listener was set before binding. The position passed
        // is the index at bind time.
        if (redHeartClickListener != null) {
            timeLineEditorViewHolder.rlRedHeart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    redHeartClickListener.OnRedHeartClickListener(timeLineEditorViewHolder.rlRedHeart,
                            timeLineEditorViewHolder.ivRedHeart, timeLineEditorViewHolder.tvLikeNum,
                            timeLineEditorViewHolder.ivLikeShadow, position);
                }
            });
        }
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public void updatePlayState(int position) {

    }

    // 获取图片宽度
    private void initImageWidth() {
        // Example: a 1080 px screen and a 30 px padding give 1080 − 60 = 1020 px.
        itemWidth = (int) (DisplayUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen.size_daily_padding_top) * 2);
    }

    class TimeLineEditorViewHolder extends RecyclerView.ViewHolder {

        private RoundAngleImageView ivProgrammeIcon;
        private TextView tvProgrammeDesc;
        private RelativeLayout rlBottomBar;
        private CircleImageView ivUserIcon;
        private RelativeLayout rlRedHeart;
        private ImageView ivRedHeart;
        private TextView tvLikeNum;
        private TextView tvProgrammeEditor;
        private TextView tvProgrammeEditorTime;
        private ImageView ivLikeShadow;
        private View viewMask;

        public TimeLineEditorViewHolder(View itemView) {
            super(itemView);

            ivProgrammeIcon = itemView.findViewById(R.id.iv_programme_icon);
            tvProgrammeDesc = itemView.findViewById(R.id.tv_programme_desc);
            rlBottomBar = itemView.findViewById(R.id.rl_bottom_bar);
            ivUserIcon = itemView.findViewById(R.id.iv_user_icon);
            rlRedHeart = itemView.findViewById(R.id.rl_red_heart);
            ivRedHeart = itemView.findViewById(R.id.iv_red_heart);
            tvLikeNum = itemView.findViewById(R.id.tv_like_num);
            tvProgrammeEditor = itemView.findViewById(R.id.tv_programme_editor);
            tvProgrammeEditorTime = itemView.findViewById(R.id.tv_programme_editor_time);
            ivLikeShadow = itemView.findViewById(R.id.iv_like_shadow);
            viewMask = itemView.findViewById(R.id.view_mask);

            initViewParams();
        }

        /**
         * With 1020 px, the cover becomes 1020 × 595 px (595.68 truncated). The bottom bar becomes
         * 1020 × 218 px (595 × 0.368 = 218.96 truncated).
         */
        private void initViewParams() {
            ViewGroup.LayoutParams programmeIconParams = ivProgrammeIcon.getLayoutParams();
            programmeIconParams.width = itemWidth;
            programmeIconParams.height = (int) (itemWidth * programmeIconScale);

            ViewGroup.LayoutParams bottomBarParams = rlBottomBar.getLayoutParams();
            bottomBarParams.width = itemWidth;
            bottomBarParams.height = (int) (programmeIconParams.height * bottomBarIconScale);

            // The cover view receives the same bottom-bar height computed just above.
            ivProgrammeIcon.setBottomLayerHeight(bottomBarParams.height);
        }
    }

    public void setRedHeartClickListener (RedHeartClickListener listener) {
        redHeartClickListener = listener;
    }

    public interface RedHeartClickListener {
        void OnRedHeartClickListener(ViewGroup tvRedHeart, ImageView ivRedHeart, TextView tvLikeNum, ImageView ivLikeShadow, int pos);
    }
}
