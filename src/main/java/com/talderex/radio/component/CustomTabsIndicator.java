/*
 * Draws a row of text tabs over a rounded outline that marks the ViewPager's selected page. Colors
 * and sizes come from XML attributes at construction. Titles must be given to setIndicators before
 * setViewPager builds the outline, the tab row and a page listener. When layout changes, the
 * outline is centered on the selected tab. During a scroll its edges stretch toward the next tab,
 * and after a page is selected it snaps to that tab. lastPosition links the listener callbacks.
 */
package com.talderex.radio.component;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talderex.radio.R;
import com.talderex.radio.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomTabsIndicator extends FrameLayout {

    private static final int INDICATOR_ANIM_DURATION = 3000;

    private LinearLayout tabContainer;
    private List<TextView> tabs;

    private int textColorId;
    private int indicatorColorId;
    private int indicatorColorsId;
    private int selectedTextColorId;
    private boolean tabsIndicatorEqual;
    private float textSize;
    private float indicatorHeight;
    private float indicatorWidth;
    private float indicatorCornerRadius;

    private List<String> titles;
    private IndicatorView indicatorView;
    private int[] indicatorColorArray;

    /**
     * Outline stroke of 1dp, the same as IndicatorView's paint stroke, taken off each right edge.
     * getContext() works here because field initializers run after the FrameLayout constructor.
     */
    private int strokeWidth = MiscUtils.dipToPx(getContext(), 1);
    private int textBgResId;

    private ViewPager viewPager;
    /**
     * Page the outline last snapped to. It is set only by the delayed snap in onPageSelected and
     * is read by onPageScrolled to choose which edge stretches.
     */
    private int lastPosition;
    private ObjectAnimator indicatorColorAnim;

    private OnIndicatorChangeListener onIndicatorChangeListener;
    private OnTabItemClickListener onTabItemClickListener;

    public CustomTabsIndicator(Context context) {
        this(context, null);
    }

    public CustomTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    /**
     * Sets color and size defaults first and lets each XML attribute override them. indicatorWidth
     * -1 means the outline takes the selected tab's width in createPoints. A textBgResId or
     * indicatorColorsId of 0 means none.
     */
    private void initAttrs(AttributeSet attrs) {
        textColorId = R.color.gray;
        selectedTextColorId = R.color.text_mini_title;
        indicatorColorId = R.color.text_mini_title;
        textSize = getResources().getDimension(R.dimen.second_text_size);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTabsIndicator);
        textColorId = typedArray.getResourceId(R.styleable.CustomTabsIndicator_indicator_text_Color, textColorId);
        selectedTextColorId = typedArray.getResourceId(R.styleable.CustomTabsIndicator_indicator_text_Color_Selected,
                selectedTextColorId);
        textSize = typedArray.getDimension(R.styleable.CustomTabsIndicator_indicator_text_Size, textSize);
        textBgResId = typedArray.getResourceId(R.styleable.CustomTabsIndicator_indicator_text_Background, 0);

        indicatorHeight = typedArray.getDimension(R.styleable.CustomTabsIndicator_indicator_Height,
                MiscUtils.dipToPx(getContext(), 30));
        indicatorWidth = typedArray.getDimension(R.styleable.CustomTabsIndicator_indicator_Width, -1.0F);
        indicatorCornerRadius = typedArray.getDimension(R.styleable.CustomTabsIndicator_indicator_CornerRadius,
                MiscUtils.dipToPx(getContext(), 18));
        indicatorColorId = typedArray.getResourceId(R.styleable.CustomTabsIndicator_indicator_Color, indicatorColorId);
        indicatorColorsId = typedArray.getResourceId(R.styleable.CustomTabsIndicator_indicator_Colors, 0);

        tabsIndicatorEqual = typedArray.getBoolean(R.styleable.CustomTabsIndicator_indicator_Equal, true);

        typedArray.recycle();

        if (indicatorColorsId != 0) {
            indicatorColorArray = getResources().getIntArray(indicatorColorsId);
        }
    }

    /**
     * Null or empty lists are ignored and any earlier titles are kept. Only the reference is
     * stored, and setViewPager builds the tabs from it.
     */
    public void setIndicators(List<String> indicators) {
        if (indicators == null || indicators.size() == 0) {
            return;
        }
        this.titles = indicators;
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        initSpringView();

        setUpListener();
    }

    /**
     * The outline view is added before the tab row, so the FrameLayout draws it under the tab
     * text.
     */
    private void initSpringView() {
        addPointView();
        addTabContainerView();
    }

    private void addPointView() {
        indicatorView = new IndicatorView(getContext());
        indicatorView.setIndicatorColor(getResources().getColor(indicatorColorId));
        indicatorView.setIndicatorCornerRadius(indicatorCornerRadius);
        addView(indicatorView);
    }

    private void addTabContainerView() {
        tabContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams tabContainerParam;
        // Every tab shares one params object with weight 1. MATCH_PARENT widths split the row
        // equally. WRAP_CONTENT widths give each tab its text width plus an equal share of the
        // space left over.
        if (tabsIndicatorEqual) {
            tabContainerParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        } else {
            tabContainerParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        }
        tabContainer.setLayoutParams(tabContainerParam);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setGravity(Gravity.CENTER);
        addView(tabContainer);
        addTabItems(tabContainerParam);
    }

    private void addTabItems(LinearLayout.LayoutParams tabContainerParam) {
        // With no titles, no tabs are created and tabs stays null.
        if (titles == null || titles.isEmpty()) return;
        tabs = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            final TextView tabItem = new TextView(getContext());
            if (titles.get(i) != null) {
                tabItem.setText(titles.get(i));
            }
            tabItem.setGravity(Gravity.CENTER);
            tabItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tabItem.setTextColor(getResources().getColor(textColorId));
            if (textBgResId != 0) {
                tabItem.setBackgroundResource(textBgResId);
            }
            tabItem.setLayoutParams(tabContainerParam);
            final int position = i;
            tabItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes whether the tapped tab is already the current page. The pager changes
                    // page only when a click listener is set.
                    if (onTabItemClickListener != null) {
                        onTabItemClickListener.onClick(position, viewPager.getCurrentItem() == position);
                        viewPager.setCurrentItem(position);
                    }
                }
            });
            tabs.add(tabItem);
            tabContainer.addView(tabItem);
        }
    }

    /**
     * Centers the outline on the selected tab. Example: a tab at x 0 and y 0, width 200, height
     * 90, indicatorWidth 120, indicatorHeight 60 gives offsets 40 and 15. The rect is then left
     * 40, top 15, right 160 less the stroke, bottom 75.
     */
    private void createPoints() {
        View currentSelectTab = tabs.get(viewPager.getCurrentItem());
        // Resolves the -1 default from the current tab's width only once; that width then holds
        // for every tab.
        if (indicatorWidth <= 0) {
            indicatorWidth = currentSelectTab.getWidth();
        }
        float offsetX = (currentSelectTab.getWidth() - indicatorWidth) / 2;

        float offsetY = (currentSelectTab.getHeight() - indicatorHeight) / 2;

        indicatorView.getRectFPoint().set(currentSelectTab.getX() + offsetX, currentSelectTab.getY() + offsetY,
                currentSelectTab.getX() + indicatorWidth + offsetX - strokeWidth,
                currentSelectTab.getY() + currentSelectTab.getHeight() - offsetY);
    }

    /**
     * Runs only when size or position changed. It reads the pager and the tab list, so
     * setViewPager must have run first.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            createPoints();
            setSelectedTextColor(viewPager.getCurrentItem());
        }
    }

    private void setUpListener() {
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Resets every tab to the normal color, then highlights currentPosition, which must be a valid
     * tab index.
     */
    private void setSelectedTextColor(int currentPosition) {
        for (TextView tab : tabs) {
            tab.setTextColor(getResources().getColor(textColorId));
        }
        tabs.get(currentPosition).setTextColor(getResources().getColor(selectedTextColorId));
    }

    public List<TextView> getTabs() {
        return tabs;
    }

    class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(final int position) {
            super.onPageSelected(position);
            setSelectedTextColor(position);
            // Text colors change at once, but the outline snaps to the selected tab after 280 ms
            // and keeps its top and bottom. lastPosition changes only inside that delay, so scroll
            // callbacks before it still compare against the old page.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastPosition = position;
                    float offsetX = (tabs.get(lastPosition).getWidth() - indicatorWidth) / 2;
                    float currentX = tabs.get(lastPosition).getX() + offsetX;
                    RectF rect = indicatorView.getRectFPoint();
                    rect.set(currentX, rect.top, currentX + indicatorWidth - strokeWidth, rect.bottom);
                    indicatorView.postInvalidate();
                }
            }, 280);
            if (onIndicatorChangeListener != null) {
                onIndicatorChangeListener.onChange(position);
            }
        }

        /**
         * position is the page on the left and positionOffset runs from 0 toward 1 as position + 1
         * slides in. The width of the tab at position sets how far the moving edge travels.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            RectF rect;
            TextView children = tabs.get(position);
            boolean isRightScroll;
            float offsetX = children.getWidth();
            float offsetCurrent = (children.getWidth() - indicatorWidth) / 2;

            if (position < tabs.size() - 1) {
                // If position is below lastPosition, the swipe moves toward a lower index: the
                // left edge moves while the right stays put. Example: tab 1 at x 200, tab width
                // 200, indicatorWidth 120, offset 0.25 gives left = 200 + 40 - 0.75 * 200 = 90,
                // plus the stroke.
                isRightScroll = position < lastPosition;
                if (isRightScroll) {
                    rect = indicatorView.getRectFPoint();
                    float next = tabs.get(position + 1).getX() + offsetCurrent -
                            (1 - positionOffset) * offsetX;
                    rect.set(next + strokeWidth, rect.top, rect.right, rect.bottom);
                } else {
                    rect = indicatorView.getRectFPoint();
                    // Otherwise the left edge stays on the tab at position and the right edge
                    // grows by positionOffset tab widths. With x 0 and offset 0.5 the right edge
                    // is 40 + 120 + 100 = 260, less the stroke.
                    float current = children.getX() + offsetCurrent;
                    float target = current + indicatorWidth + positionOffset * offsetX - strokeWidth;
                    rect.set(current, rect.top, target, rect.bottom);
                }
            } else {
                // The last tab has no next tab, so the outline just stays centered on it.
                rect = indicatorView.getRectFPoint();
                float current = tabs.get(position).getX() + offsetCurrent;
                rect.set(current, rect.top, tabs.get(position).getX() + offsetCurrent + indicatorWidth - strokeWidth,
                        rect.bottom);
            }
            indicatorView.postInvalidate();

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    }

    public interface OnIndicatorScrollListener {
        void onScroll(int position);
    }

    public interface OnIndicatorChangeListener {
        void onChange(int currentPosition);
    }

    /**
     * clickSelf is true when the tapped tab was already the pager's current item.
     */
    public interface OnTabItemClickListener {
        void onClick(int clickPosition, boolean clickSelf);
    }


    public void setOnIndicatorChangeListener(OnIndicatorChangeListener onIndicatorChangeListener) {
        this.onIndicatorChangeListener = onIndicatorChangeListener;
    }

    public void setOnTabItemClickListener(OnTabItemClickListener onTabItemClickListener) {
        this.onTabItemClickListener = onTabItemClickListener;
    }
}
