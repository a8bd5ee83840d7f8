/*
 * Deprecated adapter that shows one guide image per CardGuideEntity, taken from the drawable
 * resource id in its coverId field. Partial rebinds and play-state updates do nothing.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.newview.model.CardGuideEntity;

@Deprecated
public class CardGuideAdapter extends SmartBaseAdapter<CardGuideEntity> {

    public CardGuideAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // The item is inflated against its parent without attaching it, so the RecyclerView's
        // layout params apply to it.
        return new GuideViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guide_card, parent, false));
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        CardGuideEntity itemData = data.get(position);
        // A null entry is skipped, so its row keeps whatever image it showed before.
        if(itemData == null) return;
        GuideViewHolder guideViewHolder = (GuideViewHolder) holder;
        guideViewHolder.ivGuide.setImageResource(itemData.coverId);
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void updatePlayState(int position) {
    }

    public class GuideViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivGuide;

        public GuideViewHolder(View itemView) {
            super(itemView);
            ivGuide = (ImageView) itemView.findViewById(R.id.iv_guide);
        }
    }

}
