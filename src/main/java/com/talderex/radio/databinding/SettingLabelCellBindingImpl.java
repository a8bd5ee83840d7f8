/*
 * Binds a settings label item to a row's title and value texts. setItem, and change notifications
 * from the item or its observable string field, set bits in dirtyFlags and request a rebind.
 * executeBindings then takes and clears those bits under the lock and rewrites only the views
 * those bits affect. The item is watched in listener slot 0 and its field in slot 1.
 */
package com.talderex.radio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.talderex.radio.BR;
import com.tencent.blackkey.frontend.usecase.setting.SettingLabelItem;

public class SettingLabelCellBindingImpl extends SettingLabelCellBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // pending rebind bits: 0x1 item, 0x2 item field, 0x4 full rebind
    private long dirtyFlags = -1L;
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final TextView titleText;

    public SettingLabelCellBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps three tagged views: the root at index 0, the title at 1, and the value text at 2,
        // which goes to the base class.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SettingLabelCellBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (TextView) bindings[2]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.valueText.setTag(null);
        setRootTag(root);
        // Starts with the full-rebind bit, so the first pass writes both texts, reading from a
        // null item if none is set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment, not OR, replaces any pending bits with 0x4, which every check in
                // executeBindings includes.
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Only variable id 13 is applied. Any other id returns false so the caller knows it
            // was ignored, and a value of the wrong type fails the cast.
            if (13 == variableId) {
                setItem((SettingLabelItem) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setItem(@Nullable SettingLabelItem Item) {
        // Moves slot 0 to the new item before storing it, so a replaced item no longer marks this
        // binding dirty.
        updateRegistration(0, Item);
        this.item = Item;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItem((SettingLabelItem) object, fieldId);
            case 1 :
                return onChangeItemField((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(SettingLabelItem Item, int fieldId) {
        // Only a whole-object notification counts. A change reported under a single property id
        // returns false and leaves the views alone.
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemField(ObservableField<String> itemField, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String itemFieldGet = null;
        java.lang.String itemTitle = null;
        SettingLabelItem item = this.item;
        ObservableField<java.lang.String> itemField = null;

        // Example: a field-only change gives flags 0x2, which passes this 0x7 test but fails the
        // 0x5 test. The title is therefore neither reread nor rewritten, while the value text is
        // updated.
        if ((dirtyFlags & 0x7L) != 0) {

                if ((dirtyFlags & 0x5L) != 0) {

                    if (item != null) {
                        // read item.title
                        itemTitle = item.getTitle();
                    }
                }

                if (item != null) {
                    // read item.field
                    itemField = item.getField();
                }
                // Runs on every pass, so slot 1 follows the current item's field. A null item or
                // field clears the slot.
                updateRegistration(1, itemField);


                if (itemField != null) {
                    // read item.field.get()
                    itemFieldGet = itemField.get();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {

            TextViewBindingAdapter.setText(this.titleText, itemTitle);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            TextViewBindingAdapter.setText(this.valueText, itemFieldGet);
        }
    }
}
