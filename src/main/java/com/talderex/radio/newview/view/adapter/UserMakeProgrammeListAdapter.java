/*
 * Shows a list of user-made programmes, each with a cover, title and song count. Cover size is
 * computed from the screen width before each holder is built, then applied in the holder
 * constructor. Tapping a card body reads its position from the item view's tag and passes it to
 * the listener set through setOnItemClickListener. addData appends further entries and refreshes
 * the whole list.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.utils.ImageUtils;

import java.util.List;

public class UserMakeProgrammeListAdapter extends SmartBaseAdapter<ProgrammeCreations.ProgrammeCreation> {
    /**
     * Applied as cover height = width / this value.
     */
    private float favScale = 1.621f;
    private int favCoverWidth;

    public UserMakeProgrammeListAdapter(Context context) {
        super(context);
    }

    // 获取封面宽度
    private void initImageWidth() {
        // The cast truncates before the integer division by 2. Example: a 1080 px screen, 40 px
        // padding and 20 px spacing give (1080 − 80 − 20) / 2 = 490 px. The cover height is then
        // 490 / 1.621 = 302 px after truncation.
        favCoverWidth = (int) (DisplayUtils.getScreenWidth(context) -
                context.getResources().getDimension(R.dimen.page_padding_left_right) * 2 -
                context.getResources().getDimension(R.dimen.space_list_item)) / 2;

    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int view_type) {
        initImageWidth();
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_song_list, null, false);
        return new SongListViewHolder(view);
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder viewHolder, int position) {
        SongListViewHolder songListViewHolder = (SongListViewHolder) viewHolder;
        ProgrammeCreations.ProgrammeCreation item = data.get(position);
        // A null or empty title is shown as empty text.
        String title = TextUtils.isEmpty(item.title) ? "" : item.title;
        songListViewHolder.tvName.setText(title);
        songListViewHolder.tvCount.setText(String.format(context.getResources().getString(R.string.list_count_music), item.songsCount));
        ImageUtils.displayImage(context, item.cover, songListViewHolder.ivCover, R.drawable.ic_default_cover);
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public void updatePlayState(int position) {

    }

    public ProgrammeCreations.ProgrammeCreation getItem(int position) {
        // Indices past the end return null instead of throwing. A negative index still throws.
        if (position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public List<ProgrammeCreations.ProgrammeCreation> getData() {
        return data;
    }

    public void addData(ProgrammeCreations data) {
        if (data == null) {
            return;
        }
        // songlists must be non-null, since addAll on null throws. The whole list is then
        // refreshed, not just the new range.
        this.data.addAll(data.songlists);
        notifyDataSetChanged();
    }

    class SongListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout rlBody;
        public ImageView ivCover;
        public TextView tvName;
        public TextView tvCount;

        public SongListViewHolder(View itemView) {
            super(itemView);
            rlBody = itemView.findViewById(R.id.rl_body_view);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvName = itemView.findViewById(R.id.tv_name);
            tvCount = itemView.findViewById(R.id.tvCount);
            // Only the body view gets this holder as its click handler.
            rlBody.setOnClickListener(this);
            initViewParams();
        }

        private void initViewParams() {
            ViewGroup.LayoutParams coverParams = ivCover.getLayoutParams();
            coverParams.width = favCoverWidth;
            coverParams.height = (int)(favCoverWidth / favScale);
        }

        @Override
        public void onClick(View view) {
            // The item view's tag must already hold the position as an Integer when a click
            // arrives.
            int position = (Integer) itemView.getTag();
            switch (view.getId()) {
                case R.id.rl_body_view: {
                    // onItemClickListener must have been set before the click, otherwise this call
                    // throws NullPointerException.
                    onItemClickListener.onItemClick(position, view);
                    break;
                }
            }
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }
}
