/*
 * Bottom bar for batch song operations that offers only a remove action and a select-all toggle.
 * findView hides the offline and add-to-list buttons and keeps the remove button visible.
 * changeSelectAll swaps the checkbox icon, and one click listener serves both actions. setData,
 * loading and showNoData do nothing.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderex.radio.R;

/**
 * @description: 底部view
 * 已废弃
 */
@Deprecated
public class SongListBatchOperateBottomView extends BaseView<Integer> {

    private TextView tvRemoveSongs;
    private LinearLayout llSelectAll;
    private ImageView ivSelectAll;

    public SongListBatchOperateBottomView(Context context) {
        super(context);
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
    protected void findView(View view) {
        // The offline and add buttons are looked up only to be hidden, so they stay local
        // variables.
        TextView tvOffline = view.findViewById(R.id.tv_offline);
        TextView tvAddToSongList = view.findViewById(R.id.tv_add_to_song_list);
        tvRemoveSongs = view.findViewById(R.id.tv_remove_songs);
        llSelectAll = view.findViewById(R.id.llSelectAll);
        ivSelectAll = view.findViewById(R.id.ivSelectAll);

        tvOffline.setVisibility(View.GONE);
        tvAddToSongList.setVisibility(View.GONE);
        tvRemoveSongs.setVisibility(View.VISIBLE);
    }

    @Override
    public void loading() {

    }

    @Override
    public void setData(Integer datas) {

    }

    @Override
    public void showNoData() {

    }

    /**
     * 切换全选图标
     */
    public void changeSelectAll(boolean isSelectAll) {
        // Shows a red checkbox when all items are selected and an unchecked box otherwise; callers
        // must track the selection state themselves.
        if (isSelectAll) {
            ivSelectAll.setImageResource(R.drawable.ic_checkbox_red);
        } else {
            ivSelectAll.setImageResource(R.drawable.ic_checkbox_uncheck);
        }
    }

    public void setConfirmClickListener(View.OnClickListener onClickListener) {
        // One listener receives clicks from both the remove button and the select-all area, so it
        // has to tell them apart by the clicked view.
        tvRemoveSongs.setOnClickListener(onClickListener);
        llSelectAll.setOnClickListener(onClickListener);
    }
}
