/*
 * Footer of an offline page, holding a play button, a settings link and a radio description.
 * Callers drive it through its setters; setData ignores its argument.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.utils.ServiceUtils;

import pl.droidsonroids.gif.GifImageView;

public class OffLineFootView extends BaseView {
    private GifImageView ivPlay;
    private TextView tvSetting;
    private TextView tvRadioDesc;
    public OffLineFootView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View view) {
        ivPlay = view.findViewById(R.id.giv_play);
        tvSetting = view.findViewById(R.id.tv_setting);
        tvRadioDesc = view.findViewById(R.id.tv_fm_radio_desc);
    }

    @Override
    public void loading() {

    }

    @Override
    public void setData(Object o) {

    }

    public void setPlayStateClickListener(View.OnClickListener listener) {
        ivPlay.setOnClickListener(listener);
    }

    public void setSettingClickListener(View.OnClickListener listener) {
        tvSetting.setOnClickListener(listener);
    }

    public void setRadioDesc(String str) {
        tvRadioDesc.setText(str);
    }

    @Override
    public void showNoData() {

    }

    public void setSettingClickable(boolean state) {
        // Turning the settings link on or off also changes its text colour, so clickability and
        // colour always change together.
        if (state) {
            tvSetting.setClickable(true);
            tvSetting.setTextColor(mContext.getResources().getColor(R.color.lyric_color));
        } else {
            tvSetting.setClickable(false);
            tvSetting.setTextColor(mContext.getResources().getColor(R.color.color_text_item_artist));
        }
    }

    public void updatePlayState(int id) {
        // 114: id of the offline mode play list
        if (ServiceUtils.getPlayListId() == 114) {
            // The playing icon appears only when the offline list is the current play list and
            // playback is running; both other cases show the play icon.
            if (ServiceUtils.isPlaying()) {
                ivPlay.setImageResource(R.drawable.ic_list_playing);
            } else {
                ivPlay.setImageResource(R.drawable.ic_channel_sort_play);
            }
        } else {
            ivPlay.setImageResource(R.drawable.ic_channel_sort_play);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_off_line_foot_layout;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }
}
