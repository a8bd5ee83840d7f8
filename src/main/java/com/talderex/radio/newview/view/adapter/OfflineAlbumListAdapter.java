/*
 * Shows offline albums in a list that starts collapsed to three rows and grows in steps of ten
 * through getMoreData, with itemCount and isPackUpList deciding how many rows are visible. Clicks
 * on the delete label, play button and row body all go to one ItemViewClickListener with the
 * clicked view and the bound position. The OffLineBodyView passed in is told when its more-button
 * and whole body should hide, and its recycler is scrolled to the top on collapse. removeData also
 * deletes the album's downloads, and updatePlayState refreshes play icons through partial updates
 * that producePartItemView handles.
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
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.model.OfflineEntity;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.cache.AlbumCacheHelper;
import com.talderex.radio.newview.view.OffLineBodyView;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.ServiceUtils;

import java.util.List;

public class OfflineAlbumListAdapter extends SmartBaseAdapter<OfflineEntity.OffLineListItem> {

    /**
     * Compared with each album id to choose the pause icon; -1 is the starting value.
     */
    private int playSongId = -1;
    private float scale = 1.633f;
    LayoutInflater inflater;
    int type;
    /**
     * Number of rows shown when the list holds more than three albums.
     */
    int itemCount =3;
    /**
     * True once the whole list is shown, so the next getMoreData call collapses it back to three.
     */
    boolean isPackUpList =false;
    private OffLineBodyView bodyView;

    /**
     * Callback for the delete, play and body clicks; it must be set through
     * setItemViewClickListener before any of them is clicked.
     */
    public interface ItemViewClickListener {
        public abstract void itemViewClickListener(View view, int position);
    }

    private ItemViewClickListener itemViewClickListener;

    public OfflineAlbumListAdapter(Context context, int type,OffLineBodyView view) {
        super(context);
        this.type = type;
        this.bodyView = view;
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_off_line_desk, parent, false);
        return new OfflineListViewHolder(view);
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, final int position) {
        OfflineListViewHolder offlineListViewHolder = (OfflineListViewHolder) holder;
        offlineListViewHolder.tvName.setText(data.get(position).title);
        // Shows the downloaded count over the total count with a unit suffix, for example 4/10
        // followed by the suffix.
        offlineListViewHolder.tvDesc.setText(data.get(position).alreadyOfflineSongCount + "/" + data.get(position).offlineSongCount + "首");
        ImageUtils.displayImage(context, data.get(position).picture, offlineListViewHolder.ivCover, R.drawable.ic_default_cover);
        // Each listener captures the position at bind time, which is why removals rebind the later
        // rows.
        offlineListViewHolder.tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemViewClickListener.itemViewClickListener(v,position);
            }
        });
        offlineListViewHolder.time.setText(data.get(position).updateTime);
        List<Singer> singers = data.get(position).singers;
        // Only the first singer's name is shown.
        if(singers !=null && !singers.isEmpty()){
            offlineListViewHolder.songerName.setText(singers.get(0).name);
        }
        offlineListViewHolder.playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemViewClickListener.itemViewClickListener(v,position);
            }
        });
        offlineListViewHolder.relBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemViewClickListener.itemViewClickListener(v,position);
            }
        });
    }

    @Override
    public int getItemCount(){
        // With three or fewer albums every row shows and the body's more-button is hidden on each
        // call; otherwise itemCount rows show, for example 3 of 12.
        if(data.size() <= 3){
            bodyView.setMoreSongIsVisible(false);
            return data.size();
        }
        return itemCount;
    }

    public void removeData(int position) {
        notifyItemRemoved(position);
        // A hidden row moves up into view, so the row count drops only when every row was shown.
        itemCount = Math.min(itemCount, data.size() - 1);
        notifyItemRangeChanged(position, data.size() - position);
        if(data.size() <= 3){
            bodyView.setMoreSongIsVisible(false);
        }
        // albumId must parse as an int or parseInt throws; the album's cached offline songs are
        // looked up and passed with the id to the download manager for deletion.
        String albumId = data.get(position).albumId;
        int id = Integer.parseInt(albumId);
        List<OfflineSong> offlineSongList = AlbumCacheHelper.getOfflineSongsByAlbumId(id);
        FMApp app = FMApp.getFMApp();
        app.getDownloaderManagerNew().deleteAlbumAndSongs(id, offlineSongList);
        data.remove(position);
        // An empty list hides the whole body view.
        if(data.isEmpty()){
            bodyView.setBodyViewIsVisible(false);
        }
    }

    public void getMoreData(){
        // Trace with 25 albums: 3 becomes 13, then 23, then 25 with the collapse label and
        // isPackUpList set; the next call resets to 3 and scrolls to the top.
        if(isPackUpList){
            itemCount = 3;
            bodyView.recyclerView.smoothScrollToPosition(0);
            bodyView.setMoreSongText("查看更多");
            isPackUpList =false;
        }else {
            // Grows by ten only when ten more albums exist; otherwise it shows them all and
            // switches to the collapse label.
            if(data.size() >= itemCount + 10){
                itemCount = itemCount +10;
                bodyView.setMoreSongText("查看更多");
                isPackUpList =false;
            }else {
                itemCount =data.size();
                bodyView.setMoreSongText("收起");
                isPackUpList =true;
            }
        }
       notifyDataSetChanged();
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {
        // Only adapters built with type 2 update the play icon on partial binds.
        if (type == 2) {
            OfflineListViewHolder offlineListViewHolder = (OfflineListViewHolder) holder;
            int albumId = Integer.parseInt(data.get(position).albumId);
            updateStateView(albumId, offlineListViewHolder.playBtn);
        }
    }

    /**
     * The pause icon shows only when id matches the stored playSongId and the player service
     * reports playing; every other case shows the play icon.
     */
    public void updateStateView(int id, ImageView playBtn) {
        int localPlayId = this.playSongId;
        if (localPlayId == id) {
            if (ServiceUtils.isPlaying()) {
                playBtn.setImageResource(R.drawable.ic_channel_pause);
            } else {
                playBtn.setImageResource(R.drawable.ic_channel_play);
            }
        } else {
            playBtn.setImageResource(R.drawable.ic_channel_play);
        }
    }

    @Override
    public void updatePlayState(int playSongId){
        // Stored first so the rebinds posted below compare each album against the new id.
        this.playSongId = playSongId;
        for (int i = 0; i < data.size(); i++) {
            notifyItemChanged(i, PART_NOTIFY);
        }
    }

    public void setClickListener(View.OnClickListener listener) {

    }

    class OfflineListViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivCover;
        public TextView tvName;
        public TextView tvDesc,time,songerName;
        public TextView tvDel;
        public ImageView playBtn;
        public RelativeLayout rvDesc;
        public RelativeLayout relBody;

        public OfflineListViewHolder(final View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.cover);
            tvName = (TextView) itemView.findViewById(R.id.name);
            tvDesc = (TextView) itemView.findViewById(R.id.desc);
            time = (TextView) itemView.findViewById(R.id.time);
            playBtn = (ImageView) itemView.findViewById(R.id.play_btn);
            songerName = (TextView) itemView.findViewById(R.id.songer_name);
            tvDel = (TextView) itemView.findViewById(R.id.tv_del);
            rvDesc = (RelativeLayout) itemView.findViewById(R.id.rv_desc);
            relBody = (RelativeLayout) itemView.findViewById(R.id.rel_body);
            initParams(this);
        }

        /**
         * Makes the cover height equal to its width and gives the delete label that same height,
         * so both follow the cover's XML width.
         */
        private void initParams(OfflineListViewHolder holder) {
            ViewGroup.LayoutParams lp = holder.ivCover.getLayoutParams();
            ViewGroup.LayoutParams lp2 =  holder.tvDel.getLayoutParams();
            lp2.height = lp.height = lp.width;
            holder.ivCover.setLayoutParams(lp);
            holder.tvDel.setLayoutParams(lp2);
        }

    }

    public void setItemViewClickListener(ItemViewClickListener itemViewClickListener) {
        this.itemViewClickListener = itemViewClickListener;
    }

}
