/*
 * Shows an empty-state panel with a tip image, a tip text, an action label and a button, plus a
 * loading spinner. BaseView's constructor inflates the layout and runs findView, so every widget
 * field is set once the constructor returns. setData fills the panel from an EmptyEntity, and
 * setMargin sizes the image after the host container has been laid out. hideNoDataView,
 * startLoading and isShowActionView change what is shown afterwards.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.ytjojo.shadowlayout.ShadowLayout;

public class BaseNoDataView extends BaseView<EmptyEntity> {

    public ImageView ivTip;
    private TextView tvTip;
    private TextView tvAction;
    public TextView tvActionNew;
    private ProgressBar pbLoading;
    /**
     * Top margin of the tip image, as a fraction of the host container's height.
     */
    private final double marginScale = 0.2;
    /**
     * Width and height of the tip image, as a fraction of the screen width.
     */
    private final double widthScale = 0.3266;
    public ShadowLayout shadowActionView;

    public BaseNoDataView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list_view_empty_view;
    }

    @Override
    protected void findView(View view) {
        ivTip = (ImageView) view.findViewById(R.id.ivTip);
        tvTip = (TextView) view.findViewById(R.id.tvTip);
        tvAction = (TextView) view.findViewById(R.id.tvAction);
        tvActionNew = (TextView) view.findViewById(R.id.tvActionNew);
        pbLoading = (ProgressBar) view.findViewById(R.id.pb_loading);
        shadowActionView = (ShadowLayout) view.findViewById(R.id.shadow_action_view);
        // Default button label, used until setData supplies a non-empty action.
        tvActionNew.setText("刷新");
    }

    @Override
    public void showNoData() {

    }

    @Override
    protected ViewGroup getViewGroup() {
        // A null root means the layout is inflated without parent layout params.
        return null;
    }

    public void setMargin(final ViewGroup viewGroup) {
        // Posted so the runnable runs after layout and viewGroup.getHeight() is no longer 0.
        // Example: a height of 1000 gives a 200 px top margin, and a 1080 px screen gives a 352 px
        // square image.
        viewGroup.post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = DisplayUtils.getScreenWidth(mContext);
                int topMargin = (int) (viewGroup.getHeight() * marginScale);
                // ivTip's parent in the layout must be a RelativeLayout, or this cast throws
                // ClassCastException.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivTip.getLayoutParams();
                lp.setMargins(0,topMargin,0,0);
                lp.width = (int) (screenWidth * widthScale);
                lp.height = lp.width;
                ivTip.setLayoutParams(lp);
            }
        });
    }

    public void hideNoDataView() {
        // Does nothing when the panel is not attached to a parent.
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    @Override
    public void loading() {

    }

    public void startLoading() {
        pbLoading.setVisibility(View.VISIBLE);
        // Nothing in this class makes the button visible again or hides the spinner.
        tvActionNew.setVisibility(View.GONE);
    }

    public void isShowActionView(boolean isShowActionView) {
        if (isShowActionView) {
            shadowActionView.setVisibility(View.VISIBLE);
        } else {
            shadowActionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setData(EmptyEntity data) {
        // A null entity leaves the current content unchanged.
        if (data == null) {
            return;
        }
        ivTip.setImageResource(data.imgRes);
        tvTip.setText(data.tip);
        tvAction.setText(data.action);
        // data.action must be non-null. An empty action hides the whole button container instead
        // of changing its label.
        if (!data.action.isEmpty()) {
            tvActionNew.setText(data.action);
        } else {
            shadowActionView.setVisibility(View.GONE);
        }
    }
}
