/*
 * Supplies the RecyclerView.LayoutManager a list should use, so the layout can be chosen outside
 * the list itself.
 */
package com.talderex.radio.newview.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface SmartLayoutManager {
    RecyclerView.LayoutManager getLayoutManager();
}
