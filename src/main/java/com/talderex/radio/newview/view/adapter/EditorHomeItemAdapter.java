/*
 * Shows programmes as cover cards sized to half the usable screen width, each with a title and a
 * label built from its position. getViewHolder recomputes the cover width just before building a
 * holder, and the holder constructor reads it to size the cover, so the width must be set before
 * construction. The cover height is the width times a fixed ratio. Bound holders are marked
 * non-recyclable.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.utils.ImageUtils;

public class EditorHomeItemAdapter extends SmartBaseAdapter<SimpleProgramme> {

    /**
     * Height-to-width ratio for covers, set once in the constructor.
     */
    private final float scale;
    private int coverWidth;

    public EditorHomeItemAdapter(Context context) {
        super(context);
        scale = 0.6268F;
    }

    private void initImageWidth() {
        // Takes the screen width, subtracts the left and right page padding, and halves the rest;
        // a 1080 px screen with 30 px padding gives (1080 − 60) / 2 = 510 px.
        coverWidth = (int) ((DisplayUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen.page_padding_left_right) * 2f) / 2f);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Must run before the holder is built, because the holder's constructor sizes the cover
        // from coverWidth.
        initImageWidth();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_line_item, parent, false);
        return new EditorHomeItemHolder(view);
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        // Marks the holder non-recyclable, so RecyclerView does not reuse it for another position.
        holder.setIsRecyclable(false);
        EditorHomeItemHolder viewHolder = (EditorHomeItemHolder) holder;
        ImageUtils.displayImage(context, data.get(position).covers.raw, viewHolder.ivCover, R.drawable.ic_default_cover);
        viewHolder.tvTitleName.setText(data.get(position).title);
        // The label is the row's position followed by a fixed suffix, so the first row starts at
        // 0.
        viewHolder.tvCreateTime.setText(position + "天");
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void updatePlayState(int position) {

    }

    class EditorHomeItemHolder extends RecyclerView.ViewHolder {
        private ImageView ivCover;
        private TextView tvTitleName;
        private TextView tvCreateTime;

        public EditorHomeItemHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvTitleName = (TextView) itemView.findViewById(R.id.tv_title_name);
            tvCreateTime = (TextView) itemView.findViewById(R.id.tv_create_time);
            initParams(this);
        }

        /**
         * Changes the existing layout params in place; a width of 510 gives a height of (int)(510
         * × 0.6268) = 319. They take effect when the view is laid out, as it is not yet attached.
         */
        private void initParams(EditorHomeItemHolder holder) {
            final ViewGroup.LayoutParams params = holder.ivCover.getLayoutParams();
            params.width = coverWidth;
            params.height = (int) (coverWidth * scale);
        }


    }
}
