/*
 * Supplies a custom top bar for the org.jaaksi pickerview: the constructor inflates
 * view_time_pick_bar using the container's context, and the cancel, confirm and title getters all
 * return the same tv_confirm TextView.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talderex.radio.R;

import org.jaaksi.pickerview.topbar.ITopBar;

public class TimePickBar implements ITopBar {

    private TextView tvConfrim;
    private Context context;
    private View mTopBar;

    public TimePickBar(ViewGroup container) {
        context = container.getContext();
        // Passing false leaves attaching to the picker; the container only supplies layout params.
        mTopBar = LayoutInflater.from(context).inflate(R.layout.view_time_pick_bar, container, false);
        tvConfrim = mTopBar.findViewById(R.id.tv_confirm);
    }


    @Override
    public View getTopBarView() {
        return mTopBar;
    }

    @Override
    public View getBtnCancel() {
        return tvConfrim;
    }

    @Override
    public View getBtnConfirm() {
        return tvConfrim;
    }

    @Override
    public TextView getTitleView() {
        return tvConfrim;
    }
}
