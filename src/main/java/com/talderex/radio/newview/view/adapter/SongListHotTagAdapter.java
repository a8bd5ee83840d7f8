/*
 * Lays out tag groups as a list in which the first data row holds a nested vertical list of hot
 * tags, and each later row shows a group name above its tags wrapped in a FlowLayout.
 * getItemViewType picks the row kind, getViewHolder inflates the matching layout, and
 * producerItemView fills it from the SongListTagEntity at that position. The click listener is
 * read at bind time, either handed to the nested adapter or attached to each tag view, so rows
 * bound before it is set do not get it.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.newview.interfaces.SongListTagClickListener;
import com.talderex.radio.newview.model.SongListTag;
import com.talderex.radio.newview.model.SongListTagEntity;
import com.talderex.radio.newview.view.FlowLayout;
import com.talderex.radio.newview.view.LinearItemDecoration;
import com.talderex.radio.newview.view.SongListHotTagHeadAdapter;

public class SongListHotTagAdapter extends SmartBaseAdapter<SongListTagEntity> {
    /**
     * Set through setTagClickLisnener; when it is null at bind time, normal rows get no tag click
     * handlers.
     */
    private SongListTagClickListener tagClickLisnener;
    /**
     * Row kinds returned by getItemViewType and switched on in both getViewHolder and
     * producerItemView.
     */
    private static final int VIEW_HOT_TAG_TYPE = 1;
    private static final int VIEW_NORMAL_TAG_TYPE = 2;

    public SongListHotTagAdapter(Context context) {
        super(context);
    }


    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_HOT_TAG_TYPE:
                // A new nested adapter is built on every bind and replaces the one on the recycled
                // holder; it then receives this group's tags and the current listener.
                SongListHotTagHeadAdapter hotTagHeadAdapter = new SongListHotTagHeadAdapter(context);
                ((HotTagHeadHolder) holder).rlHotList.setAdapter(hotTagHeadAdapter);
                hotTagHeadAdapter.setData(data.get(position).tags);
                hotTagHeadAdapter.setSongListTagClickListener(tagClickLisnener);
                break;
            case VIEW_NORMAL_TAG_TYPE:
                NormalTagHolder normalTagHolder = (NormalTagHolder) holder;
                normalTagHolder.tvTitle.setText(data.get(position).name);
                // Clears tag views left from an earlier bind of this reused holder; without this
                // step, tags from several groups would pile up in one row.
                normalTagHolder.flTag.removeAllViews();
                for (SongListTag songListTag : data.get(position).tags) {
                    // Inflating against the FlowLayout without attaching gives the tag view params
                    // that suit its parent, and addView then attaches it once.
                    View tagView = LayoutInflater.from(getContext())
                            .inflate(R.layout.hot_tag_tem,normalTagHolder.flTag,false);
                    TextView tvTag = tagView.findViewById(R.id.tv_tag);
                    tvTag.setText(songListTag.name);
                    normalTagHolder.flTag.addView(tagView);
                    if (tagClickLisnener != null) {
                        // The lambda captures this loop step's SongListTag, so each tag reports
                        // its own tag and not the last one.
                        tagView.setOnClickListener(view -> {
                            tagClickLisnener.onTagClick(view, songListTag);
                        });
                    }
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header and footer positions return the keys from the base class's header and footer
        // maps. A footer's index is the position minus headers and real items, so with 2 headers
        // and 5 items, position 7 maps to footer 0.
        if (isHeaderViewPos(position)) {
            return mHeaderViews.keyAt(position);
        } else if (isFooterViewPos(position)) {
            return mFootViews.keyAt(position - getHeadersCount() - getRealItemCount());
        } else {
            // Outside headers and footers, only position 0 is the hot row and every other position
            // is a normal row.
            if (position == 0) {
                return VIEW_HOT_TAG_TYPE;
            } else {
                return VIEW_NORMAL_TAG_TYPE;
            }
        }
    }

    @Override
    public void updatePlayState(int index) {

    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {

        View view;

        switch (viewType) {
            case VIEW_HOT_TAG_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_tag_item_head_list_view,
                        parent, false);
                return new HotTagHeadHolder(view);
            // Any type other than the hot type gets the normal row layout.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_list_hot_tag_normal_item,
                        parent, false);
                return new NormalTagHolder(view);
        }
    }

    class NormalTagHolder extends RecyclerView.ViewHolder {
        public FlowLayout flTag;
        public TextView tvTitle;

        public NormalTagHolder(View itemView) {
            super(itemView);
            flTag = itemView.findViewById(R.id.fl_tag);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }

    class HotTagHeadHolder extends RecyclerView.ViewHolder {
        public RecyclerView rlHotList;

        public HotTagHeadHolder(View itemView) {
            super(itemView);
            rlHotList = itemView.findViewById(R.id.rl_hot_list);
            // The nested list is set up here, once per holder, so rebinding never adds another
            // spacing decoration; it stacks vertically and has nested scrolling turned off.
            rlHotList.setLayoutManager(new LinearLayoutManager(getContext()));
            LinearItemDecoration decoration = new LinearItemDecoration((int) (getContext().getResources().getDimension(R.dimen.padding_15)));
            rlHotList.addItemDecoration(decoration);
            rlHotList.setNestedScrollingEnabled(false);
            rlHotList.setHasFixedSize(true);
        }
    }

    public void setTagClickLisnener(SongListTagClickListener tagClickLisnener) {
        this.tagClickLisnener = tagClickLisnener;
    }
}
