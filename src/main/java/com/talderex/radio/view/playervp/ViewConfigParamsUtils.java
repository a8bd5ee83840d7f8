/*
 * Builds the two DragRecyclerView configurations, one for the playlist and one for the channel
 * pager. Both are infinite and paged, and both wire in the given gesture and page listeners.
 */
package com.talderex.radio.view.playervp;

public class ViewConfigParamsUtils {

    public static DragRecyclerView.ConfigParams getPlaylistView(ExpansionListener expansionListener, DragPagerSnapHelper.OnPageListener onPageListener) {
        // Compared with the channel view, the playlist turns over-scroll off and allows right
        // scrolls.
        DragRecyclerView.ConfigParams recyclerViewConfigParams = new DragRecyclerView.ConfigParams()
                .setOrientation(0)
                .setOnPageListener(onPageListener)
                .setExpansionListener(expansionListener)
                .setInfinite(true)
                .setIsPagerScroll(true)
                .setOverScrollSupport(false)
                .setForbidRightScroll(false);
        return recyclerViewConfigParams;
    }


    public static DragRecyclerView.ConfigParams getChannelView(ExpansionListener expansionListener, DragPagerSnapHelper.OnPageListener onPageListener) {
        // The channel view enables over-scroll, forbids right scrolls and adds infinite left
        // scroll.
        return new DragRecyclerView.ConfigParams()
                .setOrientation(0)
                .setIsPagerScroll(true)
                .setExpansionListener(expansionListener)
                .setOnPageListener(onPageListener)
                .setInfinite(true)
                .setOverScrollSupport(true)
                .setForbidRightScroll(true)
                .setInfiniteLeftScroll(true);
    }

}
