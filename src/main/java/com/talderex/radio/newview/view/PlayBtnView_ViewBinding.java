/*
 * Connects PlayBtnView's annotated fields to views in its layout and wires the fl_btn click to
 * onViewClicked. unbind undoes both.
 */
package com.talderex.radio.newview.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talderex.radio.R;

public class PlayBtnView_ViewBinding implements Unbinder {
    private PlayBtnView target;

    private View view7f090195;

    @UiThread
    public PlayBtnView_ViewBinding(PlayBtnView target) {
        // The single-argument form searches the target itself for the views.
        this(target, target);
    }

    @UiThread
    public PlayBtnView_ViewBinding(final PlayBtnView target, View source) {
        this.target = target;

        View view;
        // Each lookup throws an exception naming the field if the id is missing or the view has
        // the wrong type.
        target.layoutPlayButton = Utils.findRequiredViewAsType(source, R.id.layout_play_button, "field 'layoutPlayButton'", ConstraintLayout.class);
        target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
        target.ivBtn = Utils.findRequiredViewAsType(source, R.id.iv_btn, "field 'ivBtn'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.fl_btn, "field 'flBtn' and method 'onViewClicked'");
        target.flBtn = Utils.castView(view, R.id.fl_btn, "field 'flBtn'", FrameLayout.class);
        // Kept so that unbind can remove the click listener.
        view7f090195 = view;

        // The debouncing listener drops quick repeat clicks before forwarding a click to
        // onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PlayBtnView target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutPlayButton = null;
        target.ivBg = null;
        target.ivBtn = null;
        target.flBtn = null;

        view7f090195.setOnClickListener(null);
        view7f090195 = null;
    }
}
