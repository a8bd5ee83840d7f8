/*
 * Overrides the edge checks of the over-scroll library's RecyclerView adapter so that flags can
 * force or suppress the bounce at either end of the list. The bounce decorator asks
 * isInAbsoluteStart and isInAbsoluteEnd before treating a drag as over-scroll, and
 * DragRecyclerView writes the four flags through the setters.
 */
package com.talderex.radio.view.playervp;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;

public class DragRecyclerViewOverScrollDecorAdapter extends RecyclerViewOverScrollDecorAdapter {
  private boolean forbidLeftScroll;
  private boolean forbidRightScroll;
  private boolean infiniteLeftScroll;
  private boolean infiniteRightScroll;

  public DragRecyclerViewOverScrollDecorAdapter(RecyclerView view) {
    super(view);
  }

  public DragRecyclerViewOverScrollDecorAdapter(RecyclerView view, Impl impl) {
    super(view, impl);
  }

  public DragRecyclerViewOverScrollDecorAdapter(RecyclerView view, ItemTouchHelper.Callback callback) {
    super(view, callback);
  }

  public DragRecyclerViewOverScrollDecorAdapter(RecyclerView view, Impl impl, ItemTouchHelper.Callback callback) {
    super(view, impl, callback);
  }

  /**
   * forbidRightScroll is tested first, so with both it and infiniteRightScroll set this returns
   * true; with neither set it falls back to the real position check.
   */
  @Override public boolean isInAbsoluteStart() {
    if (forbidRightScroll) return true;
    if (infiniteRightScroll) return false;
    return super.isInAbsoluteStart();
  }

  /**
   * Mirrors the start check: forbidLeftScroll wins over infiniteLeftScroll.
   */
  @Override public boolean isInAbsoluteEnd() {
    if (forbidLeftScroll) return true;
    if (infiniteLeftScroll) return false;
    return super.isInAbsoluteEnd();
  }

  public void setForbidLeftScroll(boolean forbidLeftScroll) {
    this.forbidLeftScroll = forbidLeftScroll;
  }

  public void setForbidRightScroll(boolean forbidRightScroll) {
    this.forbidRightScroll = forbidRightScroll;
  }

  public void setInfiniteLeftScroll(boolean infiniteLeftScroll) {
    this.infiniteLeftScroll = infiniteLeftScroll;
  }

  public void setInfiniteRightScroll(boolean infiniteRightScroll) {
    this.infiniteRightScroll = infiniteRightScroll;
  }
}
