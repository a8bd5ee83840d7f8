/*
 * Declares the data-binding contract for a settings row that shows a label item: the bound item
 * and the row's value text view, which is exposed publicly.
 */
package com.talderex.radio.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.tencent.blackkey.frontend.usecase.setting.SettingLabelItem;

public abstract class SettingLabelCellBinding extends ViewDataBinding {

    /**
     * Set through setItem in the implementation, which also registers the item for change
     * notifications and requests a rebind.
     */
    @Bindable
    protected SettingLabelItem item;

    @NonNull
    public final TextView valueText;

    protected SettingLabelCellBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView valueText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.valueText = valueText;
    }

    @Nullable
    public SettingLabelItem getItem() {
        return item;
    }
}
