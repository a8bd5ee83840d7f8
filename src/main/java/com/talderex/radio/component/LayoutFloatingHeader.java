/*
 * Header with a tip text, a bottom divider and an operate button. It inflates its layout into
 * itself when built and passes button taps to an optional listener. The operate text starts gray.
 */
package com.talderex.radio.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talderex.radio.R;

public class LayoutFloatingHeader extends LinearLayout {
    /**
     * Values accepted by setOperateButtonColor.
     */
    public static final int OPERATE_BUTTON_COLOR_RED = 0;
    public static final int OPERATE_BUTTON_COLOR_GRAY = 1;

    private Context context;

    private TextView tvTip;
    private View viewBottomLine;
    private TextView tvOperate;
    private OnOperationButtonClickListener onOperationButtonClickListener;

    public LayoutFloatingHeader(Context context) {
        super(context);
        iniComponent(context);
    }

    public LayoutFloatingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniComponent(context);
    }

    public LayoutFloatingHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniComponent(context);
    }

    private void iniComponent(Context context) {
        this.context = context;

        setOrientation(VERTICAL);
        // The cast needs an Activity context. The null root drops the layout root's own layout
        // parameters, and addView below gives it default ones.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_floating_header, null, false);

        tvTip = (TextView) view.findViewById(R.id.tvTip);
        viewBottomLine = view.findViewById(R.id.viewBottomLine);
        tvOperate = (TextView) view.findViewById(R.id.tvOperate);
        tvOperate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set.
                if (onOperationButtonClickListener != null) {
                    onOperationButtonClickListener.onClick();
                }
            }
        });

        addView(view);

        setOperateButtonColor(OPERATE_BUTTON_COLOR_GRAY);
    }

    public void setOperateButtonColor(int color) {
        // Any value other than the two constants leaves the color unchanged.
        switch (color) {
            case OPERATE_BUTTON_COLOR_RED:
                tvOperate.setTextColor(ContextCompat.getColor(context, R.color.red));
                break;
            case OPERATE_BUTTON_COLOR_GRAY:
                tvOperate.setTextColor(ContextCompat.getColor(context, R.color.newL_text_color));
                break;
        }
    }

    public void hideBottomLine() {
        // GONE also frees the divider's space in the layout.
        viewBottomLine.setVisibility(GONE);
    }

    public void setOperateButtonText(String operateButtonText) {
        // Null is shown as empty text.
        tvOperate.setText(operateButtonText == null ? ("") : (operateButtonText));
    }

    public void setTipText(String tipText) {
        tvTip.setText(tipText == null ? ("") : (tipText));
    }

    public void setTipTextColor(int color) {
        // Takes a color value, not a resource id.
        tvTip.setTextColor(color);
    }

    public void setTipTextSize(float size) {
        // The one-argument setTextSize reads the size in scaled pixels.
        tvTip.setTextSize(size);
    }

    public void setOnOperationButtonClickListener(OnOperationButtonClickListener onOperationButtonClickListener) {
        this.onOperationButtonClickListener = onOperationButtonClickListener;
    }

    public interface OnOperationButtonClickListener {
        void onClick();
    }
}
