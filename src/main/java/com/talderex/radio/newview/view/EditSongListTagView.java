/*
 * Shows a picker list of song-list tag entities in a RecyclerView, with a header strip of
 * removable tag chips above it. The host calls setData for the list rows and initHeadFlowLayout
 * for the chips, and attaches the header only while there is at least one chip. The close listener
 * must be set before initHeadFlowLayout runs, because it is copied into each chip when the chip is
 * built. Row taps go to the adapter's listener, and the back and confirm buttons share one click
 * listener.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.newview.interfaces.SongListTagClickListener;
import com.talderex.radio.newview.interfaces.TagCloseClickListener;
import com.talderex.radio.newview.model.SongListTag;
import com.talderex.radio.newview.model.SongListTagEntity;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.adapter.EditSongListTagAdapter;

import java.util.List;

public class EditSongListTagView extends BaseView<List<SongListTagEntity>> {

    private EditSongListTagAdapter adapter;
    private TextView tvTitle;
    private TextView tvRight;
    private RecyclerView rvList;
    private View headerView;
    private FlowLayout headFlowLayout;
    private ImageView ivTagClose;
    private TextView tvBack;
    private TextView tvTagName;
    /**
     * Read only inside initHeadFlowLayout, so changing it has no effect on chips that already
     * exist until the strip is rebuilt.
     */
    private TagCloseClickListener tagCloseClickListener;

    public EditSongListTagView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View itemView) {
        tvBack = itemView.findViewById(R.id.tv_back);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvRight = itemView.findViewById(R.id.tv_cancel);
        rvList = itemView.findViewById(R.id.rv_list);
        // Reuses the shared title bar layout: the tv_cancel view is relabelled as the confirm
        // button and made visible.
        tvTitle.setText(mContext.getString(R.string.select_songlist_tag));
        tvRight.setText(mContext.getString(R.string.ok));
        tvRight.setVisibility(View.VISIBLE);
        // Removing every compound drawable leaves the confirm button as plain text.
        tvRight.setCompoundDrawables(null, null, null, null);
        initAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.edit_song_list_tag_view;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void setData (List<SongListTagEntity> songListTags) {
        adapter.setData(songListTags);
        // The spacer footer is set after the adapter has its data.
        SpaceFooterHelper.setFooter(rvList, adapter);
    }

    /**
     * The back and confirm views get the same listener, so it must tell them apart by the clicked
     * view.
     */
    public void setOnclickListener(View.OnClickListener onclickListener){
        tvBack.setOnClickListener(onclickListener);
        tvRight.setOnClickListener(onclickListener);
    }
    public void setSongListTagClickListener(SongListTagClickListener tagClickLisnener) {
        adapter.setTagClickLisnener(tagClickLisnener);
    }

    public void setTagCloseClickListener(TagCloseClickListener tagCloseClickListener) {
        this.tagCloseClickListener = tagCloseClickListener;
    }

    @Override
    public void loading() {
    }

    /**
     * The header is inflated here but not added to the adapter, so the list starts with no header
     * until initHeadFlowLayout receives tags.
     */
    private void initAdapter() {
        adapter = new EditSongListTagAdapter(mContext);
        rvList.setLayoutManager(new LinearLayoutManager(mContext));
        LinearItemDecoration mDecoration = new LinearItemDecoration((int) (mContext.getResources().getDimension
                (R.dimen.margin_top_list)));
        rvList.addItemDecoration(mDecoration);
        headerView = getHeadView();
        rvList.setAdapter(adapter);
    }

    private View getHeadView() {
        // rvList is passed only so the header gets the right layout params; attachToRoot is false,
        // so nothing is added to the list yet.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.edit_songlist_tag_headview, rvList, false);
        headFlowLayout = headerView.findViewById(R.id.flow_layout);
        return headerView;
    }

    public void initHeadFlowLayout(List<SongListTag> tags) {
        // Every call clears all existing chips and rebuilds them from the given list.
        headFlowLayout.removeAllViews();
        if (tags != null && !tags.isEmpty()) {
            for (int i = 0; i < tags.size(); i++) {
                // A per-iteration copy of the index, captured by the close lambda; with tags [A,
                // B], tapping B's close icon reports position 1.
                int position = i;
                View tagView = LayoutInflater.from(mContext).inflate(R.layout.item_edit_songlist_head_tag,
                        headFlowLayout, false);
                ivTagClose = tagView.findViewById(R.id.iv_tag_close);
                tvTagName = tagView.findViewById(R.id.tv_tag_name);
                tvTagName.setText(tags.get(i).name);
                // Chips built while no close listener is set get no click handler on their close
                // icon.
                if(tagCloseClickListener != null){
                    ivTagClose.setOnClickListener(v -> tagCloseClickListener.onClick(v, position));
                }
                headFlowLayout.addView(tagView);
            }
            // Adds the header only if the adapter has none, so later calls just refresh the chips
            // inside the header that is already attached.
            if (adapter.getHeadersCount() <= 0) {
                adapter.addHeaderView(headerView);
                adapter.notifyDataSetChanged();
            }
        } else {
            // A null or empty tag list removes the header entirely rather than showing an empty
            // strip.
            adapter.removeAllHeadViews();
        }
    }
}
