/*
 * Declares one devops list row's titleText and subtitleText views and its bindable DevopsItem.
 * setItem is not declared here; DevopsItemBindingImpl adds it, so code holding only this type sets
 * the item through setVariable.
 */
package com.talderex.radio.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.tencent.blackkey.frontend.usecase.setting.devops.DevopsItem;

public abstract class DevopsItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleText;
  @NonNull
  public final TextView subtitleText;
  @Bindable
  protected DevopsItem item;
  protected DevopsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleText, TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @Nullable
  public DevopsItem getItem() {
    return item;
  }
}
