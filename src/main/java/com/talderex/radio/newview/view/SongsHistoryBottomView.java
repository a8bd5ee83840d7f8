/*
 * Bottom bar for choosing songs from history, with a selected-count label, a confirm button and a
 * select-all row that findView makes visible. setData writes the count into a format string,
 * changeSelectAll swaps the checkbox icon, and confirm and select-all share one click listener.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderex.radio.R;

public class SongsHistoryBottomView extends BaseView<Integer> {
    private TextView tvSelectCount, tvConfirm;
    private LinearLayout llSelectAll;
    private ImageView ivSelectAll;

    public SongsHistoryBottomView(Context mContext) {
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
        llSelectAll = mView.findViewById(R.id.llSelectAll);
        ivSelectAll = mView.findViewById(R.id.ivSelectAll);
        // The red-heart bar inflates the same layout but never touches this row.
        llSelectAll.setVisibility(View.VISIBLE);
    }

    @Override
    public void loading() {

    }

    @Override
    public void setData(Integer data) {
        // The count is the only format argument, so 3 fills the string's placeholder with 3.
        tvSelectCount.setText(String.format(mContext.getString(R.string.activity_offline_song_operate_selected_count), data));
    }

    @Override
    public void showNoData() {

    }

    public void changeSelectAll(boolean result) {
        ivSelectAll.setImageResource(result ? R.drawable.ic_checkbox_red : R.drawable.ic_checkbox_uncheck);
    }

    /**
     * Confirm and select-all share the listener, so it must tell them apart by view id.
     */
    public void setConfirmClickListener(View.OnClickListener listener) {
        tvConfirm.setOnClickListener(listener);
        llSelectAll.setOnClickListener(listener);
    }

}
