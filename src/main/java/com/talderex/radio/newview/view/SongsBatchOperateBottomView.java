/*
 * Bottom bar for batch actions on selected songs, with offline, add-to-song-list, remove and
 * select-all controls that all report to one click listener. The constructor flag decides whether
 * remove is shown, hideOfflineButton removes the offline control, and changeSelectAll swaps the
 * checkbox icon. setData accepts an Integer but does nothing with it.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderex.radio.R;

public class SongsBatchOperateBottomView extends BaseView<Integer> {
    private TextView tvOffline, tvAddTo, tvRemoveSongs;
    private LinearLayout llSelectAll;
    private ImageView ivSelectAll;

    public SongsBatchOperateBottomView(Context mContext,boolean isVisbale) {
        super(mContext);
        // Expects tvRemoveSongs to be bound by findView by the time super returns. GONE also
        // removes the view's space from the bar.
        if(isVisbale)tvRemoveSongs.setVisibility(View.VISIBLE);
        else tvRemoveSongs.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_batch_operation_songs_bottom;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    protected void findView(View mView) {
        tvOffline = mView.findViewById(R.id.tv_offline);
        tvAddTo = mView.findViewById(R.id.tv_add_to_song_list);
        tvRemoveSongs=mView.findViewById(R.id.tv_remove_songs);
        llSelectAll=mView.findViewById(R.id.llSelectAll);
        ivSelectAll=mView.findViewById(R.id.ivSelectAll);
        // Offline starts dimmed to 20% opacity but still receives the click listener.
        tvOffline.setAlpha(0.2f);
    }

    @Override
    public void loading() {

    }

    @Override
    public void setData(Integer data) {

    }

    @Override
    public void showNoData() {

    }

    public void changeSelectAll(boolean result){
        // true shows the red checked box, false the unchecked one.
        ivSelectAll.setImageResource(result? R.drawable.ic_checkbox_red: R.drawable.ic_checkbox_uncheck);
    }
    /**
     * One listener serves all four controls and must tell them apart by view id.
     */
    public void setConfirmClickListener(View.OnClickListener listener) {
        tvAddTo.setOnClickListener(listener);
        tvRemoveSongs.setOnClickListener(listener);
        llSelectAll.setOnClickListener(listener);
        tvOffline.setOnClickListener(listener);
    }
    public void hideOfflineButton(){
        tvOffline.setVisibility(View.GONE);
    }
    
}
