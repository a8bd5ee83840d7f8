/*
 * Binds a list of hot song-list tags, each row showing a tag name over an image loaded from the
 * tag's pic, with an error drawable as fallback. The base adapter holds the tags in data and calls
 * getViewHolder and producerItemView. Tapping the image stores the tag on the tapped view and
 * passes the tag to an optional SongListTagClickListener.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.newview.interfaces.SongListTagClickListener;
import com.talderex.radio.newview.model.SongListTag;
import com.talderex.radio.newview.view.adapter.RoundAngleImageView;
import com.talderex.radio.newview.view.adapter.SmartBaseAdapter;
import com.talderex.radio.utils.ImageUtils;

public class SongListHotTagHeadAdapter extends SmartBaseAdapter<SongListTag> {

    /**
     * listener
     */
    private SongListTagClickListener songListTagClickListener;

    public SongListHotTagHeadAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with the parent but without attaching lets the item layout's own layout params
        // apply.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.songlist_hot_tag_head_item_view, viewGroup, false);
        return new HotTagHeadHolder(inflate);
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        ((HotTagHeadHolder) holder).tvTag.setText(data.get(position).name);
        ImageUtils.displayImage(getContext(), data.get(position).pic, ((HotTagHeadHolder) holder).ivBg, R.drawable.ic_error);
        ((HotTagHeadHolder) holder).ivBg.setOnClickListener(view -> {
            // The listener is read at tap time, so it can be set after rows are bound.
            if (songListTagClickListener == null) {
                return;
            }
            // The tag is stored on the view so the receiver can also fetch it through
            // view.getTag().
            view.setTag(data.get(position));
            songListTagClickListener.onTagClick(view, data.get(position));
        });
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void updatePlayState(int currentState) {

    }

    /**
     * Holds the row's two child views, so they are looked up once per holder instead of on every
     * bind.
     */
    class HotTagHeadHolder extends RecyclerView.ViewHolder {
        private TextView tvTag;
        private RoundAngleImageView ivBg;

        public HotTagHeadHolder(View itemView) {
            super(itemView);
            tvTag = itemView.findViewById(R.id.tv_tag);
            ivBg = itemView.findViewById(R.id.iv_bg);
        }
    }

    public void setSongListTagClickListener(SongListTagClickListener songListTagClickListener) {
        this.songListTagClickListener = songListTagClickListener;
    }
}
