/*
 * Declares the data-binding contract for a settings row showing a text item: it holds the bound
 * item and exposes the row's icon view, which the implementation fills from that item.
 */
package com.talderex.radio.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.tencent.blackkey.frontend.usecase.setting.SettingTextItem;

public abstract class SettingTextCellBinding extends ViewDataBinding {

    @Bindable
    protected SettingTextItem item;

    /**
     * Assigned once in the constructor from the mapped views.
     */
    @NonNull
    public final ImageView iconView;

    protected SettingTextCellBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView iconView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
    }

    @Nullable
    public SettingTextItem getItem() {
        return item;
    }
}
