package com.talderex.radio.newview.view.drag_recyclerview;

/**
 * An adapter whose items can be moved by dragging and removed.
 */
public interface ItemTouchHelperAdapter {

    /**
     * @return true if the item was moved
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
