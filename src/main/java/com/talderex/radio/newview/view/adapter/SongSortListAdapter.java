/*
 * Shows programmes as cover-and-title cells whose width lets two cells and one gap span the padded
 * screen. The cell width is recomputed from the screen and dimension values each time a holder is
 * created, and the holder's constructor then sizes the cover from it. On bind, even and odd
 * positions get mirrored margins, page padding on the outer side and half the item gap on the
 * inner side.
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

public class SongSortListAdapter extends SmartBaseAdapter<SimpleProgramme> {

    /**
     * Set by initImageWidth before each holder is built and read only in initParams.
     */
    private int coverWidth;
    private final float scale = 0.6168f;

    public SongSortListAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Order matters here: the holder constructor reads coverWidth, and before the first call
        // it is 0.
        initImageWidth();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_sort_item,
                parent, false);
        return new SortSongListViewHolder(view);
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    class SortSongListViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCover;
        private TextView tvTitleName;
        private TextView tvDesc;

        public SortSongListViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvTitleName = (TextView) itemView.findViewById(R.id.tv_title_name);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            // The description line is hidden for every item, though binding still sets its text.
            tvDesc.setVisibility(View.GONE);

            initParams(SortSongListViewHolder.this);
        }

        private void initParams(SortSongListViewHolder holder) {
            ViewGroup.LayoutParams coverParams = holder.ivCover.getLayoutParams();
            coverParams.width = coverWidth;
            // Height is 0.6168 of the width, so 480 wide gives 296.
            coverParams.height = (int) (coverWidth * scale);
        }
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        SortSongListViewHolder listViewHolder = (SortSongListViewHolder) holder;
        ImageUtils.displayImage(context, data.get(position).covers.raw, listViewHolder.ivCover,
                R.drawable.ic_default_cover);
        listViewHolder.tvDesc.setText(data.get(position).title);
        listViewHolder.tvTitleName.setText(data.get(position).title);

        // Margins are rewritten on each bind because a holder can move between even and odd
        // positions. With 48 padding and a 24 gap, position 0 gets 48 on the left and 12 on the
        // right, and position 1 gets 12 on the left and 48 on the right.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        int pagePadding = (int) context.getResources().getDimension(R.dimen.page_padding_left_right);
        // The cast comes before the halving, so an odd gap rounds down, e.g. 25 gives 12.
        int listItemSpace = (int) (context.getResources().getDimension(R.dimen.space_list_item)) / 2;
        if(position % 2 == 0) {
            layoutParams.setMargins(pagePadding, 0, listItemSpace, 0);
        } else {
            layoutParams.setMargins(listItemSpace, 0, pagePadding, 0);
        }
    }

    @Override
    public void updatePlayState(int index) {

    }

    /**
     * Cover width is half the padded page width less the item gap: 1080, 48 and 24 give
     * (1080 - 96 - 24) / 2 = 480.
     */
    private void initImageWidth() {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        float pagePadding = context.getResources().getDimension(R.dimen.page_padding_left_right);
        float listItemSpace = context.getResources().getDimension(R.dimen.space_list_item);
        coverWidth = (int) ((screenWidth - pagePadding * 2 - listItemSpace) / 2);
    }
}
