/*
 * Appends blank Space views tagged with the id R.id.space_footer to the bottom of scrolling
 * containers: a ListView, a RecyclerView driven by SmartBaseAdapter or BaseQuickAdapter, or the
 * LinearLayout inside a FrameLayout. The height comes from the slide_panel_height dimension, or
 * from the caller in one setFooter overload. Every presence check and removal finds the footer
 * again by that shared id. The RecyclerView paths check for it first, so one adapter gets the
 * footer only once, and grids using SmartGridLayoutManager get one Space per span.
 */
package com.talderex.radio.newview.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ItemDecoration;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;
import androidx.recyclerview.widget.RecyclerView.LayoutParams;

import com.talderex.radio.R;
import com.talderex.radio.newview.view.GridItemDecoration;
import com.talderex.radio.newview.view.LinearItemDecoration;
import com.talderex.radio.newview.view.SmartGridLayoutManager;
import com.talderex.radio.newview.view.adapter.SmartBaseAdapter;

public class SpaceFooterHelper {

    /**
     * Each call adds another footer; it does not look for an existing one first.
     */
    public static void setFooter(ListView listView) {
        addFooter(listView);
    }

    public static void removeFooter(ListView listView) {
        // findViewById returns the first view with this id, so one call removes at most one space
        // footer.
        View footer = listView.findViewById(R.id.space_footer);
        if (footer != null) {
            listView.removeFooterView(footer);
        }
    }

    private static void addFooter(ListView listView) {
        Context context = listView.getContext();
        Context appContext = context.getApplicationContext();
        // getDimension returns pixels as a float and the cast truncates them, so 56.8 becomes 56.
        int height = (int)appContext.getResources().getDimension(R.dimen.slide_panel_height);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;

        final Space space = new Space(context);
        space.setId(R.id.space_footer);
        // ListView footers need AbsListView.LayoutParams; the width fills the list.
        space.setLayoutParams(new AbsListView.LayoutParams(width, height));
        listView.addFooterView(space);
    }

    public static void setFooter(RecyclerView recyclerView, SmartBaseAdapter smartBaseAdapter) {
        addRecyclerViewFooter(recyclerView, smartBaseAdapter);
    }

    public static void removeRecyclerViewFooter(RecyclerView recyclerView, SmartBaseAdapter smartBaseAdapter) {
        // Nothing happens without an adapter, or when the adapter has no footers at all.
        if (smartBaseAdapter == null) {
            return;
        }
        SparseArrayCompat<View> views = smartBaseAdapter.getFootersView();
        if (views.isEmpty()) {
            return;
        }
        boolean hasRemoved = false;
        for (int i = 0; i < views.size(); i++) {
            View view = views.valueAt(i);
            if (view == null) {
                continue;
            }

            if (view.getId() == R.id.space_footer) {
                smartBaseAdapter.removeFootView(view);
                hasRemoved = true;
            }
        }
        // The adapter is refreshed once, and only when at least one space footer was removed.
        if (hasRemoved) {
            smartBaseAdapter.notifyDataSetChanged();
        }
    }

    private static void addRecyclerViewFooter(RecyclerView recyclerView, SmartBaseAdapter smartBaseAdapter) {
        if (smartBaseAdapter == null) {
            return;
        }
        if (hasSpaceFooter(smartBaseAdapter)) {
            return;
        }

        Context context = recyclerView.getContext();
        Context appContext = context.getApplicationContext();
        LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The footer height is the panel height minus the spacing of the first item decoration:
        // with a 150px panel and a 10px decoration each Space is 140px, and a three-span
        // SmartGridLayoutManager gets three of them.
        int itemSpace = getRecyclerViewItemSpace(recyclerView);

        int height = (int)appContext.getResources().getDimension(R.dimen.slide_panel_height);
        if (layoutManager instanceof SmartGridLayoutManager) {
            SmartGridLayoutManager smartGridLayoutManager = (SmartGridLayoutManager) layoutManager;
            int spanCount = smartGridLayoutManager.getSpanCount();
            for (int i = 0; i < spanCount; i++) {
                smartBaseAdapter.addFootView(newSpaceView(recyclerView, height - itemSpace));
            }
        }  else {
            smartBaseAdapter.addFootView(newSpaceView(recyclerView, height - itemSpace));
        }
    }

    /**
     * Spaces are built on the application context and carry RecyclerView.LayoutParams, which fill
     * the parent's width at the given height.
     */
    private static Space newSpaceView(RecyclerView recyclerView, int height) {
        Context context = recyclerView.getContext();
        Context appContext = context.getApplicationContext();
        Space space = new Space(appContext);
        space.setId(R.id.space_footer);
        space.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return space;
    }

    /**
     * Only the decoration at index 0 is consulted. No decorations, or one that is neither a
     * LinearItemDecoration nor a GridItemDecoration, gives 0, which leaves the full panel height.
     */
    private static int getRecyclerViewItemSpace(RecyclerView recyclerView) {
        int space = 0;

        int count = recyclerView.getItemDecorationCount();
        if (count > 0) {
            ItemDecoration itemDecoration = recyclerView.getItemDecorationAt(0);
            if (itemDecoration instanceof LinearItemDecoration) {
                LinearItemDecoration linearItemDecoration = (LinearItemDecoration) itemDecoration;
                space = linearItemDecoration.getSpace();
            } else if (itemDecoration instanceof GridItemDecoration) {
                GridItemDecoration gridItemDecoration = (GridItemDecoration) itemDecoration;
                space = gridItemDecoration.getSpace();
            }
        }
        return space;
    }

    /**
     * Adds a space footer of the given height, one per span for grid layouts.
     * @param recyclerView
     * @param smartBaseAdapter
     * @param height
     */
    public static void setFooter(RecyclerView recyclerView, SmartBaseAdapter smartBaseAdapter, int height) {
        // Unlike the other RecyclerView overload, the height is used as given, with no dimension
        // lookup and no decoration spacing subtracted; a null adapter or an existing space footer
        // makes it return at once.
        if (smartBaseAdapter == null) {
            return;
        }
        if (hasSpaceFooter(smartBaseAdapter)) {
            return;
        }

        LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof SmartGridLayoutManager) {
            SmartGridLayoutManager smartGridLayoutManager = (SmartGridLayoutManager) layoutManager;
            int spanCount = smartGridLayoutManager.getSpanCount();
            for (int i = 0; i < spanCount; i++) {
                smartBaseAdapter.addFootView(newSpaceView(recyclerView, height));
            }
        }  else {
            smartBaseAdapter.addFootView(newSpaceView(recyclerView, height));
        }
    }

    /**
     * Null entries in the adapter's footer array are skipped; the first view carrying the space id
     * answers true.
     */
    private static boolean hasSpaceFooter(SmartBaseAdapter smartBaseAdapter) {
        SparseArrayCompat<View> views = smartBaseAdapter.getFootersView();
        if (views.isEmpty()) {
            return false;
        }
        for (int i = 0; i < views.size(); i++) {
            View view = views.valueAt(i);
            if (view == null) {
                continue;
            }

            if (view.getId() == R.id.space_footer) {
                return true;
            }
        }
        return false;
    }

    public static void setFooter(FrameLayout frameLayout) {
        // Whether FMPlayerUtils reports a mini bar decides between adding the footer and the
        // remove path.
        if (FMPlayerUtils.getInstance().hasMiniBar()) {
            addScrollViewFooter(frameLayout);
        } else {
            removeScrollViewFooter(frameLayout);
        }
    }


    private static void addScrollViewFooter(FrameLayout frameLayout) {
        // A footer is added only when the frame's first child is a LinearLayout; any other child
        // leaves the layout untouched.
        View view = frameLayout.getChildAt(0);
        if (view instanceof LinearLayout) {
            Context context = frameLayout.getContext();
                LinearLayout linearLayout = (LinearLayout) view;
            // Only the last child is compared with the space id, which keeps a footer from being
            // appended twice in a row; on an empty layout getChildAt(-1) returns null and the
            // footer is added.
            View last = linearLayout.getChildAt(linearLayout.getChildCount() - 1);
            if (last != null && last.getId() == R.id.space_footer) {
                return;
            }
            // Unlike the RecyclerView paths, the resources and the new Space come from the frame's
            // own context, not the application context.
            int height = (int) context.getResources().getDimension(R.dimen.slide_panel_height);
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            final Space space = new Space(context);
            space.setId(R.id.space_footer);
            space.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            linearLayout.addView(space);
        }
    }

    private static void removeScrollViewFooter(FrameLayout frameLayout) {

    }


    /**
     * Works like the SmartBaseAdapter version for a BaseQuickAdapter: the same duplicate check,
     * the same panel height minus decoration spacing, and one Space per span for
     * SmartGridLayoutManager.
     */
    public static void addRecyclerViewFooter(RecyclerView recyclerView, com.chad.library.adapter.base.BaseQuickAdapter baseQuickAdapter) {
        if (baseQuickAdapter == null) {
            return;
        }
        if (hasSpaceFooter(baseQuickAdapter)) {
            return;
        }

        Context context = recyclerView.getContext();
        Context appContext = context.getApplicationContext();
        LayoutManager layoutManager = recyclerView.getLayoutManager();
        int itemSpace = getRecyclerViewItemSpace(recyclerView);

        int height = (int)appContext.getResources().getDimension(R.dimen.slide_panel_height);
        if (layoutManager instanceof SmartGridLayoutManager) {
            SmartGridLayoutManager smartGridLayoutManager = (SmartGridLayoutManager) layoutManager;
            int spanCount = smartGridLayoutManager.getSpanCount();
            for (int i = 0; i < spanCount; i++) {
                baseQuickAdapter.addFooterView(newSpaceView(recyclerView, height - itemSpace));
            }
        }  else {
            baseQuickAdapter.addFooterView(newSpaceView(recyclerView, height - itemSpace));
        }
    }

    private static boolean hasSpaceFooter(com.chad.library.adapter.base.BaseQuickAdapter baseQuickAdapter) {
        // BaseQuickAdapter holds its footers as children of one LinearLayout; a null layout or one
        // without children gives false.
        LinearLayout layout = baseQuickAdapter.getFooterLayout();
        if (layout == null) {
            return false;
        }

        int count = layout.getChildCount();
        if (count == 0) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            View view = layout.getChildAt(i);
            if (view == null) {
                continue;
            }

            if (view.getId() == R.id.space_footer) {
                return true;
            }
        }
        return false;
    }

}
