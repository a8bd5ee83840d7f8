/*
 * Banner card that shows a day, a month and a prompt from a UserDailyBannerModel, with a clickable
 * content area and a play button. The host fills it through setData and wires clicks through the
 * two listener setters. It drives the button's look through initPlayButton and updatePlayButton.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talderex.radio.R;
import com.talderex.radio.newview.model.UserDailyBannerModel;
import com.talderex.radio.newview.utils.TextFontsUtils;

public class DailyPrivateView extends BaseView<UserDailyBannerModel> {

    private TextView tvMonth;
    private TextView tvDay;
    private PlayBtnView btnPlay;
    private ConstraintLayout clContent;
    private TextView tvPrompt;

    public DailyPrivateView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View rootView) {
        tvDay = rootView.findViewById(R.id.tv_day);
        clContent = rootView.findViewById(R.id.cl_click);
        btnPlay = rootView.findViewById(R.id.btn_play);
        tvPrompt = rootView.findViewById(R.id.tv_prompt);
        tvMonth = rootView.findViewById(R.id.tv_month);

        // The day number uses the heavy font from TextFontsUtils.
        tvDay.setTypeface(TextFontsUtils.getFontHeavy());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_daily_head_banner_view;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void setData(UserDailyBannerModel entity) {
        tvDay.setText(entity.day);
        tvPrompt.setText(entity.prompt);
        // A dot is appended to the month, so "12" is shown as "12.".
        tvMonth.setText(entity.month + ".");
    }

    @Override
    public void loading() {

    }

    public void setContentClickListener(View.OnClickListener listener) {
        clContent.setOnClickListener(listener);
    }

    public void setPlayListener(PlayBtnView.OnPlayBtnClickListener listener) {
        btnPlay.setOnPlayBtnClickListener(listener);
    }

    public void initPlayButton() {
        btnPlay.initPlayButton();
    }

    /**
     * true switches the button to its playing state and false to its stopped state; both calls
     * pass false to the button.
     */
    public void updatePlayButton(boolean isPlay) {
        // 重置播放按钮
        if (isPlay) {
            btnPlay.playStateOpen(false);
        } else {
            btnPlay.playStateClose(false);
        }
    }
}
