/*
 * Long-press counterpart of the item-click callback, taking the same position and view arguments.
 */
package com.talderex.radio.newview.interfaces;

import android.view.View;

public interface OnItemLongClickListener {
    public void onItemLongClick(int position, View view);
}
