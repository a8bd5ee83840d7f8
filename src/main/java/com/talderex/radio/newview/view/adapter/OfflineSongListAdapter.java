/*
 * Shows offline-downloaded programmes as a list that starts at three rows and grows in steps of
 * ten through getMoreData, keeping the owning OffLineBodyView's 'more' control and visibility in
 * step. Each row shows the title, the downloaded/total song count and the cover. Taps on the
 * delete label and on the row body both go to the one ItemViewClickListener with the bound
 * position. removeData updates the visible window, deletes the programme and the songs looked up
 * for it through the app's download manager, then drops the item from data.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.model.OfflineEntity;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.cache.ProgrammeCacheHelper;
import com.talderex.radio.newview.view.OffLineBodyView;
import com.talderex.radio.utils.ImageUtils;

import java.util.List;

public class OfflineSongListAdapter extends SmartBaseAdapter<OfflineEntity.OffLineListItem> {
    private LayoutInflater inflater;
    private int playSongId = -1;
    /**
     * Cover aspect ratio: the holder sets the cover height to its width divided by this, and gives
     * the delete label the same height.
     */
    private float scale = 1.633F;
    /**
     * Number of rows shown while the list has more than three items; it resets to 3 on collapse
     * and is capped at data.size() when fully expanded.
     */
    private int itemCount = 3;
    private int type;
    private ItemViewClickListener itemViewClickListener;
    private OffLineBodyView bodyView;
    /**
     * True when every row is shown, so the next getMoreData call collapses the list instead of
     * expanding it.
     */
    boolean isPackUpList = false;

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_off_line_list, parent, false);
        return new OfflineListViewHolder(view);
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, final int position) {
        final OfflineListViewHolder myHolder = (OfflineListViewHolder) holder;
        myHolder.tvName.setText(data.get(position).title);
        // Example: 4 of 12 songs downloaded reads as 4/12首.
        myHolder.tvDesc.setText(data.get(position).alreadyOfflineSongCount + "/" + data.get(position).offlineSongCount + "首");
        ImageUtils.displayImage(context, data.get(position).picture, myHolder.ivCover, R.drawable.ic_default_cover);

        // Both listeners capture the position passed to this bind, and the listener field is
        // called without a null check, so setItemViewClickListener must have been called before
        // any row is tapped.
        myHolder.tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemViewClickListener.itemViewClickListener(v, position);
            }
        });

        myHolder.relBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemViewClickListener.itemViewClickListener(view, position);
            }
        });
    }


    public void removeData(final int position) {
        notifyItemRemoved(position);
        // A hidden row moves up into view, so the row count drops only when every row was shown.
        itemCount = Math.min(itemCount, data.size() - 1);
        // Rebinds every row from the removed slot down, so their click listeners capture the
        // shifted positions.
        notifyItemRangeChanged(position, data.size() - position);
        // data still holds the removed item at this point, so the size counted here includes it.
        if (data.size() <= 3) {
            bodyView.setMoreSongIsVisible(false);
        }

        OfflineEntity.OffLineListItem offLineListItem = data.get(position);
        // The item id is a numeric string; a non-numeric id throws NumberFormatException before
        // anything is deleted or removed.
        int id = Integer.parseInt(offLineListItem.id);
        List<OfflineSong> songs = ProgrammeCacheHelper.getSongsByProgrammeId(id);
        FMApp.getFMApp().getDownloaderManagerNew().deleteProgrammeAndSongs(id, songs);

        // The item leaves data only after it has been read for deletion; an empty list then hides
        // the whole body view.
        data.remove(position);
        if (data.isEmpty()) {
            bodyView.setBodyViewIsVisible(false);
        }
    }


    public OfflineSongListAdapter(final Context context, int type, OffLineBodyView bodyView) {
        super(context);
        this.type = type;
        this.bodyView = bodyView;
    }

    /**
     * Lists of three or fewer items show every item and hide the 'more' control; longer lists show
     * only the itemCount window.
     */
    @Override
    public int getItemCount() {
        if (data.size() <= 3) {
            bodyView.setMoreSongIsVisible(false);
            return data.size();
        } else {
            return itemCount;
        }
    }


    class OfflineListViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivCover;
        public TextView tvName;
        public TextView time;
        public TextView tvDesc;
        public TextView songer_name;
        public TextView tvDel;
        public RelativeLayout rvDesc;
        public RelativeLayout relBody;

        public OfflineListViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.cover);
            tvName = (TextView) itemView.findViewById(R.id.name);
            tvDesc = (TextView) itemView.findViewById(R.id.desc);
            rvDesc = (RelativeLayout) itemView.findViewById(R.id.rv_desc);
            tvDel = (TextView) itemView.findViewById(R.id.tv_del);
            relBody = (RelativeLayout) itemView.findViewById(R.id.rel_body);
            initParams(this);
        }

        private void initParams(OfflineListViewHolder myHolder) {
            ViewGroup.LayoutParams coverParams = myHolder.ivCover.getLayoutParams();
            ViewGroup.LayoutParams tvDelParams = myHolder.tvDel.getLayoutParams();
            // Example: a 163 px wide cover gets a height of 163 / 1.633 = 99 px, and the delete
            // label is given the same height.
            coverParams.height = (int) (coverParams.width / scale);
            tvDelParams.height = coverParams.height;
            myHolder.ivCover.setLayoutParams(coverParams);
            myHolder.tvDel.setLayoutParams(tvDelParams);
        }
    }


    /**
     * Steps the window. With 25 items it goes 3 → 13 → 23, then 25 with the label switched to 收起
     * and isPackUpList set; the next call returns to 3 and scrolls back to the top.
     */
    public void getMoreData() {
        if (isPackUpList) {
            itemCount = 3;
            bodyView.recyclerView.smoothScrollToPosition(0);
            bodyView.setMoreSongText("查看更多");
            isPackUpList = false;
        } else {
            if (data.size() >= itemCount + 10) {
                itemCount += 10;
                bodyView.setMoreSongText("查看更多");
                isPackUpList = false;
            } else {
                itemCount = data.size();
                bodyView.setMoreSongText("收起");
                isPackUpList = true;
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public void updatePlayState(int playSongId) {
        this.playSongId = playSongId;
        for (int i = 0; i < data.size(); i++) {
            notifyItemChanged(i, PART_NOTIFY);
        }
    }

    public interface ItemViewClickListener {
        void itemViewClickListener(View view, int position);
    }

    public void setItemViewClickListener(ItemViewClickListener itemViewClickListener) {
        this.itemViewClickListener = itemViewClickListener;
    }

}
