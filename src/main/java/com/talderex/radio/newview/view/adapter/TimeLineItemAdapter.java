/*
 * Binds the programme cards inside one month section of the timeline: a cover image, title,
 * publication date and a rounded translucent background panel. Each card's cover and panel are
 * sized from the screen width when its holder is created: half the padded width, with a height of
 * 0.595 times that width. The outer adapter passes its own row index through setData. onClick
 * forwards that index, with the clicked card's index, to InnerAdapterItemClickListener.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.newview.model.TimeLineProgrammeEntity;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.newview.utils.TextFontsUtils;
import com.talderex.radio.utils.ImageUtils;

import java.util.List;

/**
 * 时间线-上下滑动-内部adapter
 */
public class TimeLineItemAdapter extends SmartBaseAdapter<TimeLineProgrammeEntity> {

    /**
     * Half of the padded screen width. It is computed in getViewHolder before each holder reads
     * it.
     */
    private int coverWidth;
    private final float scale = 0.595f; // 宽高比
    private int outPostion = 0; // 外层列表的position
    private InnerAdapterItemClickListener innerClickListener;

    public TimeLineItemAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int view_type) {
        initImageWidth();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_line_item, parent, false);
        return new TimeLineItemViewHolder(view);
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder viewHolder, int position) {
        // Marks the holder non-recyclable on every bind, so RecyclerView does not return it to the
        // pool for reuse.
        viewHolder.setIsRecyclable(false);
        final TimeLineItemViewHolder timeLineItemViewHolder = (TimeLineItemViewHolder) viewHolder;
        ImageUtils.displayImage(context, data.get(position).covers.auto, timeLineItemViewHolder.ivCover, R.drawable.ic_default_cover);
        timeLineItemViewHolder.tvTitleName.setText(data.get(position).title);
        timeLineItemViewHolder.tvCreateTime.setText(data.get(position).pub_date_name);

        GradientDrawable drawable = new GradientDrawable();
        float roundRadius = context.getResources().getDimension(R.dimen.img_radius_4);
        // All four corners share the same radius.
        drawable.setCornerRadii(new float[]{roundRadius, roundRadius, roundRadius, roundRadius,
                roundRadius, roundRadius, roundRadius, roundRadius});
        drawable.setColor(context.getResources().getColor(R.color.time_line_item_bg));
        drawable.setAlpha(178); // 透明度255*70%
        timeLineItemViewHolder.viewBg.setBackground(drawable);

    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public void updatePlayState(int position) {

    }

    public void setData(List<TimeLineProgrammeEntity> data, int position) {
        // The outer index is stored after the list. It does not change for this adapter, because
        // the outer adapter builds a new instance for each bind.
        super.setData(data);
        this.outPostion = position;
    }

    public void setInnerAdapterClickListener (InnerAdapterItemClickListener _listener) {
        this.innerClickListener = _listener;
    }

    @Override
    public void onClick(View view) {
        // The base handling runs first. The outer listener is then called only if one was set.
        super.onClick(view);
        if (innerClickListener == null)
            return;

        // The view's tag must hold the inner position as an Integer. A null tag makes the unboxing
        // cast throw.
        innerClickListener.OnInnerAdapterClick(outPostion, (int)view.getTag());
    }

    // 获取封面宽度
    private void initImageWidth() {
        // Example: a 1080 px screen with 40 px padding each side gives (1080 − 80) / 2 = 500 px.
        // initParams then makes the cover and panel 500 × 297 px (297.5 truncated).
        coverWidth = (int) ((DisplayUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen.page_padding_left_right) * 2) / 2);

    }

    class TimeLineItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCover;
        private TextView tvTitleName;
        private TextView tvCreateTime;
        private View viewBg;

        public TimeLineItemViewHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvTitleName = itemView.findViewById(R.id.tv_title_name);
            tvCreateTime = itemView.findViewById(R.id.tv_create_time);
            viewBg = itemView.findViewById(R.id.view_bg);

            tvCreateTime.setTypeface(TextFontsUtils.getFontBold());
            initParams(this);
        }
        /**
         * Reads coverWidth, so getViewHolder must have called initImageWidth before this holder
         * was constructed.
         */
        private void initParams(TimeLineItemViewHolder itemViewHolder) {
            ViewGroup.LayoutParams bgLayoutParams = itemViewHolder.viewBg.getLayoutParams();
            ViewGroup.LayoutParams iconLayoutParams = itemViewHolder.ivCover.getLayoutParams();
            iconLayoutParams.width = coverWidth;
            iconLayoutParams.height = (int) (coverWidth * scale);

            bgLayoutParams.width = coverWidth;
            bgLayoutParams.height = (int) (coverWidth * scale);
        }
    }

    public interface InnerAdapterItemClickListener {
        void OnInnerAdapterClick(int pos_outAdapter, int pos_innerAdapter);
    }
}
