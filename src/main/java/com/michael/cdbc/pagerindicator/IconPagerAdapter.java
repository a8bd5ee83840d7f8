package com.michael.cdbc.pagerindicator;

/**
 * This interface is a more specific case of PagerAdapter that will always give
 * a resource ID to this pager
 *
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
