/*
 * Bottom bar for choosing red-heart songs that inflates the same layout as the history bar but
 * binds only the selected-count label and confirm button, writing the count through the same
 * format string.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talderex.radio.R;

public class SongsRedHeartBottomView extends BaseView<Integer> {
    private TextView tvSelectCount, tvConfirm;

    public SongsRedHeartBottomView(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_select_songs_bottom;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    protected void findView(View mView) {
        tvSelectCount = mView.findViewById(R.id.tvSelectCount);
        tvConfirm = mView.findViewById(R.id.tv_confirm);
    }

    @Override
    public void loading() {

    }

    @Override
    public void setData(Integer data) {
        // The count is passed as the single argument to the selected-count format string.
        tvSelectCount.setText(String.format(mContext.getString(R.string.activity_offline_song_operate_selected_count), data));
    }

    @Override
    public void showNoData() {

    }

    /**
     * Only confirm is wired; the layout's select-all row gets no listener here.
     */
    public void setConfirmClickListener(View.OnClickListener listener) {
        tvConfirm.setOnClickListener(listener);
    }
}
