/*
 * A song list view built on BaseView that binds a ListView to a RedHeartAdapter and appends a
 * footer. setData refills the adapter and also keeps the given list, which getItem and getAllSongs
 * read from. findView must run before setData, setOnItemClickListener or setCheckedItem, since
 * they use the adapter and list view it creates.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talderex.radio.R;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAdapter;

import java.util.List;

public class FeatureSongsView extends BaseView<List<OfflineSong>> {

    /**
     * Both values are fixed at -1 and are passed only to the adapter constructor.
     */
    private final int programmeId = -1;
    private final int programmeType = -1;
    private ListView listView;


    private RedHeartAdapter redHeartAdapter;
    private List<OfflineSong> songs;

    public FeatureSongsView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View view) {
        listView = view.findViewById(R.id.lv_songs);
        redHeartAdapter = new RedHeartAdapter(mContext, programmeId, programmeType, listView);
        listView.setAdapter(redHeartAdapter);
        SpaceFooterHelper.setFooter(listView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_feature_songs;
    }

    /**
     * Does nothing until findView has created the adapter. After that it only redraws rows from
     * the adapter's current contents.
     */
    public void doNotify() {
        if (redHeartAdapter == null) {
            return;
        }
        redHeartAdapter.notifyDataSetChanged();
    }

    @Override
    public void setData(List<OfflineSong> data) {
        // The given list is kept as it is, even when null or empty. The adapter's earlier rows are
        // cleared, and only a non-empty list is passed to it.
        songs = data;
        redHeartAdapter.clear();
        if(data != null && data.size() != 0)
            redHeartAdapter.addAll(data);
    }

    /**
     * Returns null for positions past the end. A negative position reaches List.get, and songs
     * must already have been set by setData.
     */
    public OfflineSong getItem(int position){
        if(position >= songs.size()){
            return null;
        }
        return songs.get(position);
    }

    public List<OfflineSong> getAllSongs(){
        return songs;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        listView.setOnItemClickListener(listener);
    }

    public void setCheckedItem(int position){
        redHeartAdapter.setCheckedItem(position);
    }

    @Override
    public void loading() {

    }



    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }
}
