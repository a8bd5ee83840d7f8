/*
 * Shows programmes in rows of three covers, one wide cover above two narrow ones, each with its
 * title. The row count is the list size divided by three, and row n binds items 3n, 3n+1 and 3n+2,
 * so one or two trailing items are never shown. Cover sizes come from the screen width and
 * dimension resources, and they are recomputed whenever a holder is created so that the holder's
 * constructor can size its image views. A tapped cover reports the item's index in the data list,
 * not the row position.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.utils.ImageUtils;

public class SongHotListAdapter extends SmartBaseAdapter<SimpleProgramme> {
    /**
     * Top cover width: screen width less the page padding on both sides, e.g. 1080 - 2 * 48 = 984.
     */
    private int hotLongCoverWidth;
    /**
     * Lower cover width: half the top width, halved as an int, less half the item gap, e.g. 984 /
     * 2 - 24 / 2 = 480.
     */
    private int hotShortCoverWidth;
    /**
     * Covers are this many times wider than tall, so heights come out as 984 / 1.625 = 605 and 480
     * / 1.625 = 295 after the int cast.
     */
    private final float hotScale = 1.625f;
    private int coverNumber = 3;
    private int groupId;

    public SongHotListAdapter(Context context, int groupId) {
        super(context);
        this.groupId = groupId;
    }

    private void initImageWidth() {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        float pagePadding = context.getResources().getDimension(R.dimen.page_padding_left_right);
        float spaceWidth = context.getResources().getDimension(R.dimen.space_list_item);
        hotLongCoverWidth = (int) (screenWidth - pagePadding * 2);
        hotShortCoverWidth = (int) (hotLongCoverWidth / 2 - spaceWidth / 2);
    }

    @Override
    public void updatePlayState(int index) {

    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // This must run before the holder is built, because the holder's constructor copies these
        // widths into the cover layout params, and before the first call both widths are 0.
        initImageWidth();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_list_hot,
                parent, false);
        return new HotSongListViewHolder(view);
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        // Row 2 starts at item 6 and shows items 6, 7 and 8.
        int realSize = position * coverNumber;
        if ((realSize + coverNumber - 1) > data.size()) {
            return;
        }

        HotSongListViewHolder hotSongListViewHolder = (HotSongListViewHolder) holder;
        // The row's first item fills the wide cover and the next two fill the lower covers, with
        // the default cover drawable passed to each image load.
        ImageUtils.displayImage(context, data.get(realSize).covers.raw, hotSongListViewHolder.ivTitle,
                R.drawable.ic_default_cover);
        ImageUtils.displayImage(context, data.get(realSize + 1).covers.raw,
                hotSongListViewHolder.ivBelowFirst, R.drawable.ic_default_cover);
        ImageUtils.displayImage(context, data.get(realSize + 2).covers.raw,
                hotSongListViewHolder.ivBelowSecond, R.drawable.ic_default_cover);

        hotSongListViewHolder.tvTitleName.setText(data.get(realSize).title);
        hotSongListViewHolder.tvNameFirst.setText(data.get(realSize + 1).title);
        hotSongListViewHolder.tvNameSecond.setText(data.get(realSize + 2).title);

        // Every branch sets all four margins, so a reused holder never keeps margins from its old
        // position. The first row gets page padding on the left, the last row also gets it on the
        // right, and when there is only one row just the first branch applies.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        int pagePadding = (int) context.getResources().getDimension(R.dimen.page_padding_left_right);
        int otherPadding = (int) context.getResources().getDimension(R.dimen.song_list_item_right_padding);
        if (position == 0) {
            layoutParams.setMargins(pagePadding, 0, 0, 0);
        } else if (position == getItemCount() - 1) {
            layoutParams.setMargins(otherPadding, 0, pagePadding, 0);
        } else {
            layoutParams.setMargins(otherPadding, 0, 0, 0);
        }

        // With no listener set, the covers get no new click handlers in this bind.
        if (itemViewClickListener == null) {
            return;
        }

        // Handlers read the listener field at click time and pass the index into data, so the wide
        // cover of row 1 reports 3 and its lower covers report 4 and 5.
        hotSongListViewHolder.ivTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemViewClickListener.itemViewClickListener(v, realSize);
            }
        });

        hotSongListViewHolder.ivBelowFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemViewClickListener.itemViewClickListener(v, realSize + 1);
            }
        });

        hotSongListViewHolder.ivBelowSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemViewClickListener.itemViewClickListener(v, realSize + 2);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return data.size() / coverNumber;
    }

    /**
     * This holder is created only after initImageWidth, since initParams sizes all three covers
     * from the adapter's current widths.
     */
    class HotSongListViewHolder extends RecyclerView.ViewHolder {
        private RoundAngleImageView ivTitle;
        private RoundAngleImageView ivBelowFirst;
        private RoundAngleImageView ivBelowSecond;
        private TextView tvTitleName;
        private TextView tvNameFirst;
        private TextView tvNameSecond;

        public HotSongListViewHolder(View itemView) {
            super(itemView);
            ivTitle = (RoundAngleImageView) itemView.findViewById(R.id.iv_title);
            ivBelowFirst = (RoundAngleImageView) itemView.findViewById(R.id.iv_below_first);
            ivBelowSecond = (RoundAngleImageView) itemView.findViewById(R.id.iv_below_second);
            tvTitleName = (TextView) itemView.findViewById(R.id.tv_title_name);
            tvNameFirst = (TextView) itemView.findViewById(R.id.tv_name_first);
            tvNameSecond = (TextView) itemView.findViewById(R.id.tv_name_second);
            initParams(HotSongListViewHolder.this);
        }

        private void initParams(HotSongListViewHolder holder) {
            ViewGroup.LayoutParams ivTitleLp = holder.ivTitle.getLayoutParams();
            ViewGroup.LayoutParams ivBelowFirstLp = holder.ivBelowFirst.getLayoutParams();
            ViewGroup.LayoutParams ivBelowSecondLp = holder.ivBelowSecond.getLayoutParams();
            ivTitleLp.width = hotLongCoverWidth;
            ivTitleLp.height = (int) (ivTitleLp.width / hotScale);
            ivBelowFirstLp.width = hotShortCoverWidth;
            ivBelowFirstLp.height = (int) (hotShortCoverWidth / hotScale);
            ivBelowSecondLp.width = hotShortCoverWidth;
            ivBelowSecondLp.height = (int) (hotShortCoverWidth / hotScale);
        }
    }

    /**
     * Receives the clicked cover view and that item's index in the data list.
     */
    public interface ItemViewClickListener {
        void itemViewClickListener(View view, int position);
    }

    public void setItemViewClickListener(ItemViewClickListener itemViewClickListener) {
        this.itemViewClickListener = itemViewClickListener;
    }

    private ItemViewClickListener itemViewClickListener;
}
