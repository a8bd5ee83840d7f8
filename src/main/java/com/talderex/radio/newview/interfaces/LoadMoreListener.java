/*
 * Single-method callback invoked to ask for the next batch of items.
 */
package com.talderex.radio.newview.interfaces;

public interface LoadMoreListener {
    void loadMore();
}
