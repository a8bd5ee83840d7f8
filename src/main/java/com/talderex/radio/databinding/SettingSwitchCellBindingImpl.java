/*
 * Keeps a settings switch item in step with a row's title and switch, in both directions. Item and
 * field changes set dirtyFlags bits and request a rebind, and executeBindings clears them under
 * the lock and writes the title and checked state. When the user toggles the switch, the listener
 * installed on a full rebind forwards the new state to the item through onCheckedChanged. It also
 * writes that state into the item's observable boolean through inverseListener, which marks the
 * field dirty so the switch is re-set to the same state.
 */
package com.talderex.radio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.talderex.radio.BR;
import com.talderex.radio.binding.callback.CheckedChangeListener;
import com.tencent.blackkey.frontend.usecase.setting.SettingSwitchItem;

public class SettingSwitchCellBindingImpl extends SettingSwitchCellBinding implements CheckedChangeListener.CheckedChangeCallback {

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
    @NonNull
    private final Switch switchView;
    // listeners
    @Nullable
    private final CompoundButton.OnCheckedChangeListener switchViewandroidCheckedAttrChanged;

    public SettingSwitchCellBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps three tagged views: the root at 0, the title at 1 and the switch at 2.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SettingSwitchCellBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.switchView = (Switch) bindings[2];
        this.switchView.setTag(null);
        setRootTag(root);
        // listeners
        this.switchViewandroidCheckedAttrChanged = new CheckedChangeListener(this, 1);
        // Sets the full-rebind bit, the only bit that installs the switch listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites pending bits with 0x4, which every check in executeBindings accepts,
                // so a full pass rewrites the title, the checked state and the listeners.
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
            // Only variable id 13 is applied; any other id returns false.
            if (13 == variableId) {
                setItem((SettingSwitchItem) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setItem(@Nullable SettingSwitchItem Item) {
        // Re-points slot 0 to the new item before storing it, so a replaced item's notifications
        // stop reaching this binding.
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
                return onChangeItem((SettingSwitchItem) object, fieldId);
            case 1 :
                return onChangeItemField((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(SettingSwitchItem Item, int fieldId) {
        // Only whole-object notifications mark the item dirty; a single-property change returns
        // false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemField(ObservableBoolean itemField, int fieldId) {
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
        java.lang.String itemTitle = null;
        // Defaults to unchecked, so a null item or a null field clears the switch.
        boolean itemFieldGet = false;
        SettingSwitchItem item = this.item;
        ObservableBoolean itemField = null;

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
                // Re-registered on every pass, so slot 1 watches the current item's field, or
                // nothing when that field is null.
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

            // Runs for item, field or full rebinds; a field-only change (0x2) skips the title and
            // updates just the checked state.
            CompoundButtonBindingAdapter.setChecked(this.switchView, itemFieldGet);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // Listeners are set only on a full rebind, after construction or a later
            // invalidateAll. Repeating this on every pass is not needed, because both listeners
            // read the item when the event fires.
            CompoundButtonBindingAdapter.setListeners(this.switchView, switchViewandroidCheckedAttrChanged, inverseListener);
        }
    }
    // callback impls
    @Override
    public final void onCheckedChanged(int sourceId, CompoundButton callbackArg_0, boolean callbackArg_1) {
        // localize variables for thread safety
        // item
        SettingSwitchItem item = this.item;
        // item != null
        boolean itemJavaLangObjectNull = false;



        // With no bound item the toggle is not forwarded, and the switch keeps its new visual
        // state.
        itemJavaLangObjectNull = (item) != (null);
        if (itemJavaLangObjectNull) {


            // callbackArg_1 is the switch's new checked state.
            item.onCheckedChanged(callbackArg_1);
        }
    }
    // Inverse Binding Event Handlers
    private InverseBindingListener inverseListener = new InverseBindingListener() {
        // Reads the state straight from the switch, not from any callback argument.
        @Override
        public void onChange() {
            // Inverse of selfWidget.isChecked()
            //         is selfWidget.setChecked((boolean) item.getField())
            boolean itemFieldGet = switchView.isChecked();
            // localize variables for thread safety
            // item
            SettingSwitchItem item1 = item;
            // item != null
            boolean itemJavaLangObjectNull = false;
            // item.getField() != null
            boolean itemFieldJavaLangObjectNull = false;
            // item.getField()
            ObservableBoolean itemField = null;



            // If either the item or its field is null, the change is dropped.
            itemJavaLangObjectNull = (item1) != (null);
            if (itemJavaLangObjectNull) {



                itemField = item1.getField();

                itemFieldJavaLangObjectNull = (itemField) != (null);
                if (itemFieldJavaLangObjectNull) {




                    // A changed value notifies slot 1, which sets bit 0x2 and schedules a pass
                    // that re-applies this same state to the switch.
                    itemField.set(itemFieldGet);
                }
            }
        }
    };
}
