/*
 * Builds a song-list block from a TypeBlockEntity. The constructor inflates the layout and finds
 * the title, footer and list; producerView then fills all three for one entity. Every per-block
 * choice (adapter, layout manager, item decoration, footer styling and scrolling) goes through
 * transformType. It maps groupId 0 to a vertical collection list, 1 to a horizontal hot list, and
 * any other id to a two-column sort grid. getView returns the inflated root for the caller to
 * attach.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.TypeBlockEntity;
import com.talderex.radio.newview.view.adapter.SmartBaseAdapter;
import com.talderex.radio.newview.view.adapter.SongHotListAdapter;
import com.talderex.radio.newview.view.adapter.SongListAdapter;
import com.talderex.radio.newview.view.adapter.SongSortListAdapter;

public class SmartListView {

    public static final int TYPE_LIST_COLLECTION = 1;
    public static final int TYPE_LIST_SORT = 2;
    public static final int TYPE_LIST_HOT = 3;
    /**
     * Span count passed to the hot list's grid decoration; the hot list itself uses a linear
     * layout manager.
     */
    private final int spanCount = 1;
    /**
     * Columns of the sort grid, shared by its layout manager and its decoration so both agree.
     */
    private final int sortSpanCount = 2;

    private Context context;
    private TextView tvTitle;
    private TextView tvBottomMore;
    private SmartRecyclerView rvContent;
    private TypeBlockEntity blockEntry;
    private SmartBaseAdapter adapter;
    private View contentView;

    public SmartListView(Context context) {
        this.context = context;
        initView();
    }

    public void initView() {
        contentView = View.inflate(context, R.layout.view_song_list, null);
        tvTitle = contentView.findViewById(R.id.tv_title);
        tvBottomMore = contentView.findViewById(R.id.tv_bottom_more);
        rvContent = contentView.findViewById(R.id.srv_song_list);
    }

    //start produce song list view
    public void producerView(TypeBlockEntity blockEntry){
        // The entity is kept in a field because each producer step below reads groupId, groupName
        // or songlists from it.
        this.blockEntry = blockEntry;
        producerHead();
        producerFoot();
        producerContent();
    }

    private void producerHead(){
        String title = TextUtils.isEmpty(blockEntry.groupName) ? "" : blockEntry.groupName;
        tvTitle.setText(title);
    }


    private void producerFoot(){
        int type = transformType(blockEntry.groupId);
        switch (type){
            case TYPE_LIST_COLLECTION:
                // The collection footer is forced visible, labelled "more choice" and given a top
                // margin of margin_10. Its params are cast to RelativeLayout.LayoutParams, so the
                // footer needs a RelativeLayout parent; setMargins changes those params in place.
                tvBottomMore.setVisibility(View.VISIBLE);
                tvBottomMore.setText(R.string.str_more_choice);
                ((RelativeLayout.LayoutParams) tvBottomMore.getLayoutParams()).setMargins(0,
                        (int) context.getResources().getDimension(R.dimen.margin_10),0,0);
                break;
            case TYPE_LIST_SORT:
                // The sort footer's visibility is not set here, so it keeps whatever the layout or
                // an earlier showBottomMore gave it. It gets a top margin and a bottom margin of
                // slide_panel_height.
                tvBottomMore.setText(R.string.str_more_list);

                ((RelativeLayout.LayoutParams) tvBottomMore.getLayoutParams()).setMargins(0,
                        (int) context.getResources().getDimension(R.dimen.margin_programme_info_head),
                        0,(int) context.getResources().getDimension(R.dimen.slide_panel_height));
                break;
            case TYPE_LIST_HOT:
                /*
                    hide the foot view
                 */
                tvBottomMore.setVisibility(View.GONE);
                break;
            default:

                break;
        }
    }

    private void producerContent(){
        // initContent has to run first because it creates the adapter that setData fills.
        initContent();
        adapter.setData(blockEntry.songlists);
    }

    private void initContent() {
        // A new adapter and layout manager are built on each call, so listeners set on an earlier
        // adapter do not carry over; set listeners after producerView.
        adapter = producerAdapter(blockEntry.groupId);
        rvContent.setAdapter(adapter);

        RecyclerView.LayoutManager manager = producerLayoutManager(context);
        rvContent.setLayoutManager(manager);

        // Example: groupId 5 maps to the sort type, giving SongSortListAdapter, a two-column
        // vertical grid and a GridItemDecoration of space_list_item pixels. groupId 1 gives
        // SongHotListAdapter on a horizontal linear list with zero spacing and scrolling on.
        rvContent.addItemDecoration(producerItemDecoration(blockEntry.groupId));
        initScrollEnable(blockEntry.groupId);
    }

    private RecyclerView.ItemDecoration producerItemDecoration(int groupId){
        RecyclerView.ItemDecoration decoration = null;
        int type = transformType(blockEntry.groupId);
        switch (type){
            case TYPE_LIST_COLLECTION:
                decoration = new LinearItemDecoration((int) context.getResources().getDimension(R.dimen.margin_top_list));
                break;
            case TYPE_LIST_SORT:
                decoration = new GridItemDecoration((int)
                        context.getResources().getDimension(R.dimen.space_list_item),sortSpanCount, GridLayout.VERTICAL);
                break;
            case TYPE_LIST_HOT:
                decoration = new GridItemDecoration(0, spanCount, GridLayout.HORIZONTAL);
                break;
            default:
                decoration = new LinearItemDecoration((int) context.getResources().getDimension(R.dimen.space_list_item));
                break;
        }
        return decoration;
    }

    private void initScrollEnable(int groupId){
        // Like the other steps, this switches on transformType rather than on the raw groupId.
        switch (transformType(groupId)){
            case TYPE_LIST_COLLECTION:
            case TYPE_LIST_SORT:
                setListScrollEnable(false);
                break;
            case TYPE_LIST_HOT:
                setListScrollEnable(true);
                break;
            default:
                setListScrollEnable(false);
                break;
        }
    }

    private RecyclerView.LayoutManager producerLayoutManager(final Context context){
        RecyclerView.LayoutManager layoutManager = null;
        int type = transformType(blockEntry.groupId);
        switch (type){
            case TYPE_LIST_COLLECTION:
                layoutManager = new SmartLinearLayoutManager(context);
                ((SmartLinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
                break;
            case TYPE_LIST_SORT:
                layoutManager = new SmartGridLayoutManager(context,sortSpanCount);
                ((SmartGridLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
                break;
            case TYPE_LIST_HOT:
                layoutManager = new SmartLinearLayoutManager(context);
                ((SmartLinearLayoutManager) layoutManager).setOrientation(RecyclerView.HORIZONTAL);
                break;
            default:
                layoutManager = new SmartLinearLayoutManager(context);
                ((SmartLinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
                break;
        }
        return layoutManager;
    }

    private SmartBaseAdapter producerAdapter(int groupId) {
        SmartBaseAdapter adapter;
        int type = transformType(groupId);
        switch (type){
            case TYPE_LIST_COLLECTION:
                // The collection and hot adapters receive the raw groupId; the sort adapter is
                // built without it.
                adapter = new SongListAdapter(context,groupId);
                break;
            case TYPE_LIST_SORT:
                adapter = new SongSortListAdapter(context);
                break;
            case TYPE_LIST_HOT:
                adapter = new SongHotListAdapter(context,groupId);
                break;
            default:
                adapter = new SongListAdapter(context,groupId);
                break;
        }
        return adapter;
    }

 //end produce song list view

    public View getView() {
        return contentView;
    }

    public void showBottomMore() {
        // Overrides whatever visibility producerFoot chose, including GONE for the hot list, so it
        // takes effect only when called after producerView.
        tvBottomMore.setVisibility(View.VISIBLE);
    }

    public void setBottomMoreClickListener(View.OnClickListener listener) {
        // tvBottomMore exists from construction, so this listener can be set before producerView.
        tvBottomMore.setOnClickListener(listener);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        // Hot lists take their own ItemViewClickListener through setHotSongListItemClickListener,
        // so a generic listener is ignored for them. Before producerView the adapter is null, so
        // call this afterwards.
        if(adapter instanceof SongHotListAdapter){
            return;
        }
        adapter.setOnItemClickListener(listener);
    }

    public void setHotSongListItemClickListener(SongHotListAdapter.ItemViewClickListener listener) {
        // Acts only when the block is a hot list; for every other type the listener is not stored.
        if(adapter instanceof SongHotListAdapter){
            ((SongHotListAdapter) adapter).setItemViewClickListener(listener);
        }
    }

    public void setListScrollEnable(boolean enable){
        rvContent.setScrollEnable(enable);
    }


    public static int transformType(int groupId){
        // Starting from the sort type means every groupId other than 0 and 1, including negatives,
        // becomes TYPE_LIST_SORT. For example, 0 gives 1, 1 gives 3, and 7 gives 2.
        int type = TYPE_LIST_SORT;

        switch (groupId){
            case 0:
                type = TYPE_LIST_COLLECTION;
                break;
            case 1:
                type = TYPE_LIST_HOT;
                break;
        }

        return type;
    }
}
