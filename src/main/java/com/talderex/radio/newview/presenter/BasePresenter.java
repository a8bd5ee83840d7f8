/*
 * Common base for presenters that wrap an IView. Subclasses create mView in init, and getView
 * fails until they do. It can show a full-size loading overlay on top of the presenter's root view
 * and remove it again. The loading view is created once, in the constructor, and reused.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talderex.radio.R;
import com.talderex.radio.newview.interfaces.IView;
import com.talderex.radio.newview.view.BaseLoadingView;

public abstract class BasePresenter<T> implements IView<T> {

    /**
     * Set by subclasses; getView, loading and setMargin all require it.
     */
    protected IView mView;
    protected Context mContext;
    private BaseLoadingView loadingView;
    /**
     * Set only in loading(), so hideLoadingView does nothing before loading has run.
     */
    private ViewGroup container;
    protected T dataEntity;

    public BasePresenter(Context context) {
        mContext = context;
        loadingView = new BaseLoadingView(context);
    }

    @Override
    public View getView() {
        // Fails with a readable message when called before init has created mView.
        if (mView == null) {
            throw new NullPointerException(mContext.
                    getString(R.string.string_producer_view_null_warn));
        }
        return mView.getView();
    }

    public void setMargin(int left, int top, int right, int bottom) {
        View view = getView();
        // Replaces the view's layout params with match-parent LinearLayout params carrying the
        // given margins.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(left, top, right, bottom);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void loading() {
        // Requires the root view to be a ViewGroup, otherwise the cast fails.
        container = (ViewGroup) getView();
        if (loadingView.getView() != null && container != null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // Removing the overlay first keeps it from being added twice; index -1 then appends it
            // last, so it draws on top.
            hideLoadingView();
            container.addView(loadingView.getView(), -1, lp);
        }
    }

    public void hideLoadingView() {
        if (loadingView.getView() != null && container != null) {
            container.removeView(loadingView.getView());
        }
    }

    public abstract void updatePlayState(int state);
}
