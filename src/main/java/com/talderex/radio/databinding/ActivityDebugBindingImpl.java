/*
 * Binds a DebugItem to the debug screen's list. Calling setItem, or a change reported by the
 * item's data object, sets a dirty bit and requests a rebind. executeBindings later reads the
 * item's data and passes it to RecyclerViewBinder.bindItems. The dirty flags are the only shared
 * state; every access synchronizes on this binding, and executeBindings reads and clears them in
 * one step. The binding observes the data object returned by getData, not the item, and registers
 * it in slot 0.
 */
package com.talderex.radio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.BR;
import com.talderex.radio.R;
import com.tencent.blackkey.core.model.bindable.BindableItem;
import com.tencent.blackkey.core.ui.binding.recycler.RecyclerViewBinder;
import com.tencent.blackkey.frontend.usecase.setting.debug.DebugItem;
import com.tencent.blackkey.frontend.usecase.setting.debug.DebugItemData;

public class ActivityDebugBindingImpl extends ActivityDebugBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The toolbar has no binding expression, so it is found by id and placed at index 2. The
        // root is at index 0 and the list at index 1.
        sViewsWithIds.put(R.id.toolbar, 2);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public ActivityDebugBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree into an array of 3 views, and the private
        // constructor casts them into the typed fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityDebugBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (RecyclerView) bindings[1]
            , (Toolbar) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // These tags served only to locate the views in mapBindings and are cleared. setRootTag
        // then records this binding on the root view.
        this.mboundView0.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        // invalidateAll replaces the all-ones start value of mDirtyFlags with the full-rebind bit
        // 0x4, so the first pass binds whatever item is set by then.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // BR.item is the id that setItem also reports through notifyPropertyChanged. Any other id
        // returns false, so the caller knows the variable was not taken.
        if (BR.item == variableId) {
            setItem((DebugItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable DebugItem Item) {
        this.item = Item;
        synchronized(this) {
            // Bit 0x2 is enough on its own. executeBindings tests the mask 0x7, so any set bit
            // re-reads the item's data and rebinds the list.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the slot executeBindings registers on the item's data object, so
                // changes reported by that object arrive here.
                return onItemChanged((DebugItemData) object, fieldId);
        }
        return false;
    }
    private boolean onItemChanged(DebugItemData Item, int fieldId) {
        // Only field id 0 marks the data dirty and returns true, which makes the library schedule
        // a rebind. Any other field id is ignored.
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
            // Reading and clearing the flags under the lock means a change that arrives while
            // bindings run sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BindableItem item = this.item;
        DebugItemData itemData = null;

        if ((dirtyFlags & 0x7L) != 0) {
                if (item != null) {
                    itemData = (DebugItemData) item.getData();
                }
            // updateRegistration moves the slot-0 observer from the previous data object to the
            // current one. With a null item, itemData stays null and the observer is dropped.
            updateRegistration(0, itemData);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The list is rebound on every pass that has any dirty bit, with whatever itemData
            // holds, null included.
            RecyclerViewBinder.bindItems(this.recyclerView, itemData, false, false);
        }
    }
    // dirty flag
    // bit 0: item data changed, bit 1: item set, bit 2: full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
