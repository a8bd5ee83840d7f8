/*
 * Binds a DevopsViewModel to the devops screen's list. Calling setItem, or a change reported by
 * the DevopsConfig that the view model returns from getData, sets a dirty bit and requests a
 * rebind. executeBindings then fetches the config again, re-registers slot 0 on it and hands it to
 * RecyclerViewBinder.bindItems. All dirty-flag access synchronizes on this binding. The text
 * fields and buttons have no bindings here; they are only located and handed to the base class.
 */
package com.talderex.radio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.BR;
import com.talderex.radio.R;
import com.tencent.blackkey.core.model.bindable.BindableItem;
import com.tencent.blackkey.core.ui.binding.recycler.RecyclerViewBinder;
import com.tencent.blackkey.frontend.usecase.setting.devops.DevopsConfig;
import com.tencent.blackkey.frontend.usecase.setting.devops.DevopsViewModel;

public class ActivityDevopsBindingImpl extends ActivityDevopsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Every view except the root and the list is found by id. The toolbar is at index 2, the
        // four text fields at 3, 4, 5 and 8, and the buttons at 6 and 7.
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.et_env_name, 3);
        sViewsWithIds.put(R.id.et_key, 4);
        sViewsWithIds.put(R.id.et_ip, 5);
        sViewsWithIds.put(R.id.btn_confirm, 6);
        sViewsWithIds.put(R.id.btn_clear, 7);
        sViewsWithIds.put(R.id.et_filter, 8);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public ActivityDevopsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 9 slots. Index 0 is the root layout, index 1 is the list, and indexes 2
        // through 8 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityDevopsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot is reserved, for the DevopsConfig. The argument order does not
        // follow the index order: btnClear is index 7, btnConfirm 6, etFilter 8, etIp 5 and etKey
        // 4. Changing the indexes or these casts without the other would hand the wrong view to a
        // field or fail the cast.
        super(bindingComponent, root, 1
            , (AppCompatButton) bindings[7]
            , (AppCompatButton) bindings[6]
            , (AppCompatEditText) bindings[3]
            , (AppCompatEditText) bindings[8]
            , (AppCompatEditText) bindings[5]
            , (AppCompatEditText) bindings[4]
            , (RecyclerView) bindings[1]
            , (Toolbar) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Only the root and the list have their tags cleared here. setRootTag then records this
        // binding on the root view.
        this.recyclerView.setTag(null);
        setRootTag(root);
        // invalidateAll overwrites the all-ones start value with 0x4 and requests the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment replaces any pending bits. 0x4 alone still passes the 0x7 test in
                // executeBindings, so everything is re-read.
                mDirtyFlags = 0x4L;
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
        // BR.item matches the id passed to notifyPropertyChanged in setItem. Any other id is refused
        // with false.
        if (BR.item == variableId) {
            setItem((DevopsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable DevopsViewModel Item) {
        // The view model itself is not observed. Only the DevopsConfig returned by its getData is
        // registered, and that happens in executeBindings.
        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 holds the DevopsConfig registered in executeBindings.
                return onItemChanged((DevopsConfig) object, fieldId);
        }
        return false;
    }
    private boolean onItemChanged(DevopsConfig Item, int fieldId) {
        // Only field id 0 marks the config dirty with 0x1. Returning true tells the library to
        // schedule a rebind.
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
            // Taking and zeroing the flags together means bits set by a concurrent setItem or data
            // change trigger another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DevopsConfig itemData = null;
        BindableItem item = this.item;

        if ((dirtyFlags & 0x7L) != 0) {
                if (item != null) {
                    // The view model is read through BindableItem.getData and cast to
                    // DevopsConfig. A different data type would fail here with ClassCastException.
                    itemData = (DevopsConfig) item.getData();
                }
            // Re-registering slot 0 on every dirty pass keeps the observer on the config the view
            // model currently returns. A null item leaves itemData null, which unregisters the
            // observer.
            updateRegistration(0, itemData);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Example: setItem sets 0x2, and 0x2 & 0x7 is nonzero, so the config is fetched again
            // and passed to bindItems.
            RecyclerViewBinder.bindItems(this.recyclerView, itemData, false, false);
        }
    }
    // dirty flag
    // bit 0: item data changed, bit 1: item set, bit 2: full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
