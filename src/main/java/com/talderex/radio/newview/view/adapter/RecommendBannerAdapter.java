/*
 * Binds recommended programmes into wide banner cards, each showing a cover and a title with the
 * description hidden. getViewHolder recomputes the card width from the screen width before
 * creating each holder, and the holder applies that width to both the cover and the item.
 * producerItemView then sets margins so the first card is inset from the page edge and the last
 * one leaves the page padding after it.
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

public class RecommendBannerAdapter extends SmartBaseAdapter<SimpleProgramme> {
    /**
     * Cover height-to-width ratio: height = coverWidth × 0.6153.
     */
    private final float scale = 0.6153F;
    private int coverWidth;

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void updatePlayState(int playSongId) {

    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Must run before the holder is built, because the holder's initParams reads coverWidth.
        initImageWidth();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_sort_item, parent, false);

        return new RecommendBannerHolder(view);
    }

    public RecommendBannerAdapter(Context context) {
        super(context);
    }

    private void initImageWidth() {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        final float padding = context.getResources().getDimension(R.dimen.page_padding_left_right);
        final float spaceSongList = context.getResources().getDimension(R.dimen.space_list_item);
        // Example: a 1080 px screen with 48 px page padding gives 1080 − 96 = 984 px, and a cover
        // height of 984 × 0.6153 = 605 px.
        coverWidth = (int) ((screenWidth - padding * 2));
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        RecommendBannerHolder myHolder = (RecommendBannerHolder) holder;
        ImageUtils.displayImage(context, data.get(position).cover, myHolder.ivCover, R.drawable.ic_default_cover);
        myHolder.tvTitleName.setText(data.get(position).title);
        myHolder.tvDesc.setVisibility(View.GONE);

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        int leftPadding = (int) context.getResources().getDimension(R.dimen.page_padding_left_right);
        int rightPadding = (int) context.getResources().getDimension(R.dimen.song_list_item_right_padding);
        // The first card gets a left margin only. The last card gets inner spacing on the left and
        // page padding on the right. Every other card gets inner spacing on the left. With one
        // item, only the first-card branch is reached.
        if(position == 0){
            params.setMargins(leftPadding,0,0,0);
        }else if(position == getItemCount() - 1){
            params.setMargins(rightPadding,0,leftPadding,0);
        }else {
            params.setMargins(rightPadding,0,0,0);
        }


    }

    class RecommendBannerHolder extends RecyclerView.ViewHolder {
        private ImageView ivCover;
        private TextView tvTitleName;
        private TextView tvDesc;

        public RecommendBannerHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvTitleName = (TextView) itemView.findViewById(R.id.tv_title_name);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            initParams(this);
        }

        private void initParams(RecommendBannerHolder combineViewHolder) {
            ViewGroup.LayoutParams coverParams = combineViewHolder.ivCover.getLayoutParams();
            coverParams.width = coverWidth;
            coverParams.height = (int) (coverWidth * scale);
            ViewGroup.LayoutParams itemParams = combineViewHolder.itemView.getLayoutParams();
            // The item is as wide as its cover, so a card spans the screen minus the page padding
            // on both sides.
            itemParams.width = coverWidth;
        }
    }

}
