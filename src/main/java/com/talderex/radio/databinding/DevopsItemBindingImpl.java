/*
 * Fills a devops row's title and subtitle from a DevopsItem. This binding observes the item
 * itself: setItem registers it in slot 0. Bit 0x1 is set either by a new item or by a field-id-0
 * change from the observed item. executeBindings then reads getTitle and getSubtitle and writes
 * them to the two text views through TextViewBindingAdapter.setText.
 */
package com.talderex.radio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.tencent.blackkey.frontend.usecase.setting.devops.DevopsItem;

public class DevopsItemBindingImpl extends DevopsItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No id lookups are needed: mapBindings finds the root and both text views, whose tags are
        // cleared below.
        sViewsWithIds = null;
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public DevopsItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 3 slots: the root and the two text views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private DevopsItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // titleText comes from index 2 and subtitleText from index 1, the reverse of the parameter
        // order. One slot is reserved for observing the item.
        super(bindingComponent, root, 1
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.subtitleText.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // invalidateAll replaces the all-ones start value with the full-rebind bit 0x2.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 13 is the only id accepted, the same id setItem passes to notifyPropertyChanged. Any
        // other id returns false and changes nothing.
        if (13 == variableId) {
            setItem((DevopsItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable DevopsItem Item) {
        // updateRegistration moves the slot-0 observer from the previous item to this one, or
        // drops it when the item is null.
        updateRegistration(0, Item);
        this.item = Item;
        synchronized(this) {
            // A new item and a change from the observed item share bit 0x1, because both need the
            // same re-read of title and subtitle.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onItemChanged((DevopsItem) object, fieldId);
        }
        return false;
    }
    private boolean onItemChanged(DevopsItem Item, int fieldId) {
        // Only field id 0 counts. A change reported for any other field id leaves the row as it
        // is.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DevopsItem item = this.item;
        String itemSubtitle = null;
        String itemTitle = null;

        // Either bit passes the 0x3 mask. With a null item, both strings stay null and are passed
        // on as null.
        if ((dirtyFlags & 0x3L) != 0) {

                if (item != null) {
                    itemSubtitle = item.getSubtitle();
                    itemTitle = item.getTitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, itemSubtitle);
            TextViewBindingAdapter.setText(this.titleText, itemTitle);
        }
    }
    // dirty flag
    // bit 0: item set or changed, bit 1: full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
