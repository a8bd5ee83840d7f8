/*
 * Full-area overlay that shows a loading spinner, a failure image with a retry button, or nothing,
 * as setLoadState chooses. It inflates its layout straight into itself and starts hidden. Its own
 * onClick passes taps on the back and retry views to optional listeners.
 */
package com.talderex.radio.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.radio.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingView extends FrameLayout implements View.OnClickListener {

    /**
     * Values accepted by setLoadState; any other value changes nothing.
     */
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOAD_SUCCESS = 2;
    public static final int STATE_LOAD_FAIL = 3;
    public static final int STATE_LOAD_FAIL_NO_NET = 4;

    private Context mContext;

    private AVLoadingIndicatorView pbLoading;
    private TextView tvLoadState;
    private ImageView ivLoadState;
    private TextView tvRetry;
    private ImageView ivBack;
    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }



    private RetryListener retryListener;

    private BackListener backListener;

    private void init(Context context) {
        mContext = context;
        // Passing this as the root attaches the inflated views to this FrameLayout, so the
        // returned view is this view.
        View view = LayoutInflater.from(context).inflate(R.layout.view_loading, this);
        pbLoading = view.findViewById(R.id.pb_loading);
        ivLoadState = view.findViewById(R.id.iv_load_state);
        tvLoadState = view.findViewById(R.id.tv_load_state);
        tvRetry = view.findViewById(R.id.tv_retry);
        ivBack = view.findViewById(R.id.iv_back);

        ivBack.setOnClickListener(this);
        tvRetry.setOnClickListener(this);

        // Stays hidden until STATE_LOADING shows it.
        hide();
    }

    public void setLoadState(int state) {
        switch (state) {
            // Only the loading state makes this view visible.
            case STATE_LOADING:
                pbLoading.setVisibility(VISIBLE);
                pbLoading.show();
                ivLoadState.setVisibility(GONE);
                tvRetry.setVisibility(GONE);
                tvLoadState.setText(getResources().getString(R.string.load_state_loading));
                show();
                break;
            case STATE_LOAD_SUCCESS:
                // Checks this view's own visibility, so it is hidden even while an ancestor is
                // hidden.
                if (getVisibility() != GONE) {
                    hide();
                }
                break;
            // The failure states swap the spinner for an image and a retry button but leave this
            // view's visibility alone. They appear only if the view is already shown, as after
            // STATE_LOADING. INVISIBLE keeps the spinner's space.
            case STATE_LOAD_FAIL:
                pbLoading.hide();
                pbLoading.setVisibility(INVISIBLE);
                ivLoadState.setVisibility(VISIBLE);
                ivLoadState.setImageResource(R.drawable.ic_load_fail);
                tvRetry.setVisibility(VISIBLE);
                tvLoadState.setText(getResources().getString(R.string.load_state_load_fail));
                break;
            // Same as the failure state above, with the network-error image and text.
            case STATE_LOAD_FAIL_NO_NET:
                pbLoading.hide();
                pbLoading.setVisibility(INVISIBLE);
                ivLoadState.setVisibility(VISIBLE);
                ivLoadState.setImageResource(R.drawable.ic_load_network_error);
                tvRetry.setVisibility(VISIBLE);
                tvLoadState.setText(getResources().getString(R.string.load_state_load_no_net));
                break;
        }
    }

    private void show() {
        setVisibility(VISIBLE);
    }

    private void hide() {
        setVisibility(GONE);
    }

    /**
     * Public way to hide the overlay. Unlike STATE_LOAD_SUCCESS, it does not check the current
     * visibility first.
     */
    public void dissmiss() {
        hide();
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }
    public interface RetryListener {
        void doRetry();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                if(null != backListener){
                    backListener.doBack();
                }

                break;
            case R.id.tv_retry:
                if (null != retryListener) {
                    retryListener.doRetry();
                }

                break;
        }
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }
    public interface BackListener {
        void doBack();
    }
}
