/*
 * Holds the devops screen's views: a toolbar, four AppCompatEditText fields, confirm and clear
 * buttons and a list, along with the bindable DevopsViewModel. The generated implementation finds
 * these views and passes them to the constructor in this order. It also implements setItem, and
 * getItem returns whatever was last stored.
 */
package com.talderex.radio.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.blackkey.frontend.usecase.setting.devops.DevopsViewModel;

public abstract class ActivityDevopsBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnClear;
  @NonNull
  public final AppCompatButton btnConfirm;
  @NonNull
  public final AppCompatEditText etEnvName;
  @NonNull
  public final AppCompatEditText etFilter;
  @NonNull
  public final AppCompatEditText etIp;
  @NonNull
  public final AppCompatEditText etKey;
  @NonNull
  public final RecyclerView recyclerView;
  @NonNull
  public final Toolbar toolbar;
  /**
   * Only ActivityDevopsBindingImpl.setItem writes this field, and getItem reads it without taking
   * a lock.
   */
  @Bindable
  protected DevopsViewModel item;
  protected ActivityDevopsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnClear, AppCompatButton btnConfirm, AppCompatEditText etEnvName,
      AppCompatEditText etFilter, AppCompatEditText etIp, AppCompatEditText etKey,
      RecyclerView recyclerView, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClear = btnClear;
    this.btnConfirm = btnConfirm;
    this.etEnvName = etEnvName;
    this.etFilter = etFilter;
    this.etIp = etIp;
    this.etKey = etKey;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  /**
   * The edit texts and buttons are only exposed as fields for code to use. The item is what the
   * implementation binds, and it feeds the list.
   */
  public abstract void setItem(@Nullable DevopsViewModel item);

  @Nullable
  public DevopsViewModel getItem() {
    return item;
  }
}
