package com.talderex.radio.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talderex.radio.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal-width text tabs with a line under the selected one. Each tab's text colour is a
 * colour state list (selected / not selected). A tap selects the tab and tells the listener which
 * tab it was and whether it was already the selected one.
 */
public class CustomIndicator extends LinearLayout {

    public interface OnTabItemClickListener {
        void onClick(int position, boolean isSelected);
    }

    private final LinearLayout tabContainer;
    private final FrameLayout lineContainer;
    private final View indicatorLine;
    private final List<TextView> tabs = new ArrayList<>();
    private int indicatorWidth = -1;
    private int selectedPosition = -1;
    private OnTabItemClickListener onTabItemClickListener;

    public CustomIndicator(Context context) {
        this(context, null);
    }

    public CustomIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        lineContainer = new FrameLayout(context);
        addView(lineContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        indicatorLine = new View(context);
        lineContainer.addView(indicatorLine, new FrameLayout.LayoutParams(0, MiscUtils.dipToPx(context, 2)));
    }

    /** One tab per name; colors holds a colour state list resource for each tab. */
    public void setIndicators(String[] names, List<Integer> colors) {
        tabContainer.removeAllViews();
        tabs.clear();
        selectedPosition = -1;
        for (int i = 0; i < names.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(names[i]);
            tab.setGravity(Gravity.CENTER);
            int padding = MiscUtils.dipToPx(getContext(), 10);
            tab.setPadding(0, padding, 0, padding);
            if (colors != null && i < colors.size()) {
                tab.setTextColor(ContextCompat.getColorStateList(getContext(), colors.get(i)));
            }
            tab.setOnClickListener(v -> {
                boolean wasSelected = position == selectedPosition;
                setSelectedIndicator(position, true);
                if (onTabItemClickListener != null) {
                    onTabItemClickListener.onClick(position, wasSelected);
                }
            });
            tabs.add(tab);
            tabContainer.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** Width of the line in dp; a tab's whole width when not set. */
    public void setViewIndicatorWidth(int widthDp) {
        indicatorWidth = MiscUtils.dipToPx(getContext(), widthDp);
        requestLayout();
    }

    public void setViewIndicatorHeight(int heightDp) {
        indicatorLine.getLayoutParams().height = MiscUtils.dipToPx(getContext(), heightDp);
        indicatorLine.requestLayout();
    }

    public void setTextSize(int sp) {
        for (TextView tab : tabs) {
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    public void setIndicatorLineColor(int color) {
        indicatorLine.setBackgroundColor(color);
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        onTabItemClickListener = listener;
    }

    /** Marks the tab as selected (or only clears the others when selected is false) and moves the line under it. */
    public void setSelectedIndicator(int position, boolean selected) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(selected && i == position);
        }
        selectedPosition = selected ? position : -1;
        post(this::placeLine);
    }

    private void placeLine() {
        if (selectedPosition < 0 || selectedPosition >= tabs.size()) {
            indicatorLine.setVisibility(INVISIBLE);
            return;
        }
        TextView tab = tabs.get(selectedPosition);
        int width = indicatorWidth > 0 ? Math.min(indicatorWidth, tab.getWidth()) : tab.getWidth();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLine.getLayoutParams();
        lp.width = width;
        lp.leftMargin = tab.getLeft() + (tab.getWidth() - width) / 2;
        indicatorLine.setLayoutParams(lp);
        indicatorLine.setVisibility(VISIBLE);
    }
}
