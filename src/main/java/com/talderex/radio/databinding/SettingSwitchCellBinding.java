/*
 * Declares the data-binding contract for a settings row bound to a switch item; unlike the other
 * rows, it exposes no views, only the bound item and its getter.
 */
package com.talderex.radio.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.tencent.blackkey.frontend.usecase.setting.SettingSwitchItem;

public abstract class SettingSwitchCellBinding extends ViewDataBinding {

    @Bindable
    protected SettingSwitchItem item;

    protected SettingSwitchCellBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @Nullable
    public SettingSwitchItem getItem() {
        return item;
    }
}
