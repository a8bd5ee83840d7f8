/*
 * Mirrors a ViewPager in a horizontal strip of TextViews. setViewPager registers this view as the
 * pager's page-change listener, and notifyDataSetChanged builds one tab per adapter page.
 * setCurrentItem keeps selectedIndex, the pager's page and the tab colours in step. The pager's
 * page events are passed on to the optional listener set with setOnPageChangeListener.
 * setViewPager must be called before setCurrentItem or notifyDataSetChanged, and
 * notifyDataSetChanged must be called again whenever the adapter's pages change.
 */
package com.michael.cdbc.pagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager titled by its adapter's getPageTitle; the tab of the current
 * page is marked and scrolled into view, and a tap on a tab turns the pager to its page.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
    private static final int COLOR_SELECTED = Color.rgb(0x62, 0x96, 0x2F);
    private static final int COLOR_NORMAL = Color.rgb(0x66, 0x66, 0x66);

    /**
     * The only child of this scroll view; it holds the tabs in page order, so a tab's index equals
     * its page index.
     */
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A WRAP_CONTENT width lets the strip grow wider than this view, which is what makes it
        // scroll.
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing, so the listener is never registered twice.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // Detaching from the old pager stops its page events from reaching this view.
            viewPager.removeOnPageChangeListener(this);
        }
        // The adapter is needed straight away, because notifyDataSetChanged builds the tabs from
        // it.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // When the page changes, viewPager.setCurrentItem fires onPageSelected, which calls this
        // method again with the same item. That second call no longer changes the page, so it
        // fires nothing more and only repeats the styling.
        selectedIndex = item;
        viewPager.setCurrentItem(item);
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == item;
            tab.setSelected(selected);
            tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            if (selected) {
                final View target = tab;
                // Posted so the scroll runs after layout, when the tab's left edge and width are
                // known. It centres the tab: with a view width of 400 and a tab at left 500 with
                // width 100, the target is 500 - 150 = 350.
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(target.getLeft() - (getWidth() - target.getWidth()) / 2, 0);
                    }
                });
            }
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds every tab from scratch and needs a bound pager, because viewPager is used here
        // without a null check.
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        // 12dp of horizontal padding on each side, converted to pixels.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            // A copy of i for the click listener, which needs an effectively final value.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Clamps the pager's page to the new tab count: with 3 tabs and page 5, tab 2 is selected;
        // with 0 tabs, nothing is selected.
        selectedIndex = viewPager.getCurrentItem();
        if (selectedIndex >= count) {
            selectedIndex = Math.max(0, count - 1);
        }
        if (count > 0) {
            setCurrentItem(selectedIndex);
        }
        requestLayout();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are updated first, and then the listener is told.
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
