/*
 * Item-click callback that receives the clicked position and the view that was tapped.
 */
package com.talderex.radio.newview.interfaces;

import android.view.View;

public interface OnItemClickListener {
    public void onItemClick(int position, View view);
}
