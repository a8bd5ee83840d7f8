/*
 * Binds feature guide entries into RecyclerView rows, each with a cover drawn from a resource id
 * and three text fields. getViewHolder inflates the row layout and caches its views in
 * GuideViewHolder. producerItemView reads the entry at the position from the shared data list and
 * fills those views. Partial updates and play state are not handled.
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
import com.talderex.radio.newview.model.GuideEntity;

public class FeatureGuideAdapter extends SmartBaseAdapter<GuideEntity> {

    public FeatureGuideAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return new GuideViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feature_guide, null, false));
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        GuideEntity entity = data.get(position);
        // A null entry is skipped, leaving the holder with whatever it was last bound to.
        if (entity == null) {
            return;
        }
        GuideViewHolder viewHolder = (GuideViewHolder) holder;
        // coverId is a drawable resource id, so the image is set from app resources rather than
        // fetched from a URL.
        viewHolder.ivCover.setImageResource(entity.coverId);
        viewHolder.tvTitleHead.setText(entity.titleHead);
        viewHolder.tvTitleTail.setText(entity.titleTail);
        viewHolder.tvDesc.setText(entity.desc);
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void updatePlayState(int position) {

    }

    public class GuideViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivCover;
        public TextView tvTitleHead;
        public TextView tvTitleTail;
        public TextView tvDesc;

        public GuideViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvTitleHead = (TextView) itemView.findViewById(R.id.tv_title_head);
            tvTitleTail = (TextView) itemView.findViewById(R.id.tv_title_tail);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }
}
