/*
 * Declares the views and the bindable DebugItem for the debug screen layout. The generated
 * implementation passes in the RecyclerView and Toolbar it has already found, and getItem returns
 * whatever that implementation's setItem last stored.
 */
package com.talderex.radio.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.blackkey.frontend.usecase.setting.debug.DebugItem;

public abstract class ActivityDebugBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;
  @NonNull
  public final Toolbar toolbar;
  @Bindable
  protected DebugItem item;
  protected ActivityDebugBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  /**
   * ActivityDebugBindingImpl stores the item, marks it dirty and schedules a rebind.
   */
  public abstract void setItem(@Nullable DebugItem item);

  @Nullable
  public DebugItem getItem() {
    return item;
  }
}
