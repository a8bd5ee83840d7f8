/*
 * Builds the search landing screen, which holds a flow layout of past query strings with a close
 * button on each tag and a vertical list of hot SongListTag entries. findView wires the widgets
 * and creates the hot-tag adapter, so setData and the setters below depend on it having run.
 * setHistoryData builds a fresh TagAdapter over the given strings. Each tag it renders reports
 * close clicks through the stored TagCloseClickListener together with the tag's position. The
 * entry source given to the constructor decides whether the song list search row is shown.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.newview.interfaces.TagCloseClickListener;
import com.talderex.radio.newview.model.SongListTag;
import com.talderex.radio.newview.view.adapter.SearchHotTagadapter;

import java.util.List;

public class SearchHistoryView extends BaseView<List<SongListTag>> {

    /**
     * Replaced by a new instance on every setHistoryData call, so a reference held from an earlier
     * call points at an adapter the flow layout no longer uses.
     */
    public TagAdapter<String> tagAdapter;
    private SearchHotTagadapter hotTagadapter;
    private TagFlowLayout tagFlowLayout;
    private RelativeLayout rlHistoryAction;
    private ImageView ivClear;
    private RelativeLayout rlEditor;
    private RelativeLayout rlTimeLine;
    private RelativeLayout rlSearchSonglist;
    private RecyclerView rvHotTag;
    /**
     * Overwritten on every getView call, so it ends up holding the close icon of the most recently
     * rendered tag rather than any particular one.
     */
    private ImageView ivClose;
    private TagCloseClickListener tagCloseClickListener;
    private int from; // entry source; 0 hides the song list search

    public SearchHistoryView(Context context, int from) {
        super(context);
        // Stored before init() is called, so setup code that reads from sees the caller's value
        // instead of the field default 0.
        this.from = from;
        init();
    }



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_history;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    protected void findView(View rootView) {
        tagFlowLayout = rootView.findViewById(R.id.tfl_history);
        rlHistoryAction = rootView.findViewById(R.id.rl_action);
        ivClear = rootView.findViewById(R.id.iv_clear);
        rlEditor = rootView.findViewById(R.id.rl_editor);
        rlTimeLine = rootView.findViewById(R.id.rl_time_line);
        rlSearchSonglist = rootView.findViewById(R.id.rl_search_songlist);
        rvHotTag = rootView.findViewById(R.id.rv_hot_tag);

        // For example, from = 0 takes the song list search row out of layout with GONE, and any
        // other value, such as 1, shows it.
        rlSearchSonglist.setVisibility(from == 0 ? View.GONE : View.VISIBLE);

        hotTagadapter = new SearchHotTagadapter(mContext);
        rvHotTag.setLayoutManager(new LinearLayoutManager(mContext));
        LinearItemDecoration decoration = new LinearItemDecoration(
                (int) mContext.getResources().getDimension(R.dimen.padding));
        rvHotTag.addItemDecoration(decoration);
        // Nested scrolling is turned off so this list does not dispatch nested scroll events to an
        // enclosing scroll parent.
        rvHotTag.setNestedScrollingEnabled(false);
        rvHotTag.setHasFixedSize(true);
        rvHotTag.setAdapter(hotTagadapter);
    }

    @Override
    public void loading() {

    }



    @Override
    public void setData(List<SongListTag> data) {
        // Hot tags go straight to the adapter created in findView, so calling this before findView
        // reaches a null adapter.
        hotTagadapter.setData(data);
    }

    public void setHistoryData(List<String> data) {
        // A new adapter is built on each call and replaces the old one. getView inflates every tag
        // with no parent, then fills in its text and close icon.
        tagAdapter = new TagAdapter<String>(data) {
            @Override
            public View getView(FlowLayout parent, int position, String dataStr) {

                View item = View.inflate(mContext, R.layout.item_search_history, null);
                TextView tvHistory = item.findViewById(R.id.tv_history);
                ivClose = item.findViewById(R.id.iv_close);

                tvHistory.setText(dataStr);
                // The tag's own text is kept on the close icon, so a listener reading v.getTag()
                // knows which query the click belongs to.
                ivClose.setTag(dataStr);

                // The listener is read when the tag is rendered, so tags drawn before
                // setTagCloseClickListener is called get no close handler.
                if (tagCloseClickListener != null) {
                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is the adapter index of this tag, e.g. 2 for the third
                            // history entry, passed along with the clicked icon.
                            tagCloseClickListener.onClick(v, position);
                        }
                    });
                }

                return item;
            }
        };

        tagFlowLayout.setAdapter(tagAdapter);
    }

    /**
     * Hides the action row and the history tags together, and showHistory restores both. The
     * hot-tag list is not touched by either.
     */
    public void hideHistory() {
        rlHistoryAction.setVisibility(View.GONE);
        tagFlowLayout.setVisibility(View.GONE);
    }

    public void showHistory() {
        rlHistoryAction.setVisibility(View.VISIBLE);
        tagFlowLayout.setVisibility(View.VISIBLE);
    }

    /**
     * One shared listener covers the clear icon, the time line row and the editor row, so the
     * caller tells them apart by the clicked view.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        ivClear.setOnClickListener(clickListener);
        rlTimeLine.setOnClickListener(clickListener);
        rlEditor.setOnClickListener(clickListener);
    }

    public void setTagFlowLayoutClick(TagFlowLayout.OnTagClickListener clickListener) {
        tagFlowLayout.setOnTagClickListener(clickListener);
    }

    public void setTagCloseClickListener(TagCloseClickListener clickListener) {
        this.tagCloseClickListener = clickListener;
    }


}
