/*
 * Binds a settings text item to a row's icon and title. Only the item itself is observed, in slot
 * 0, so the row updates when the item is replaced or reports a whole-object change. The title and
 * the theme flag are read once per pass rather than watched. executeBindings takes and clears
 * dirtyFlags under the lock, and any set bit rewrites both views.
 */
package com.talderex.radio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.talderex.radio.BR;
import com.tencent.blackkey.view.binding.adapter.IconBindingAdapter;
import com.tencent.blackkey.frontend.usecase.setting.SettingTextItem;

public class SettingTextCellBindingImpl extends SettingTextCellBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // pending rebind bits: 0x1 item, 0x2 full rebind
    private long dirtyFlags = -1L;
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final TextView titleText;

    public SettingTextCellBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps three tagged views: the root at 0, the title at 1 and the icon at 2, which goes to
        // the base class.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SettingTextCellBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reserves one observable slot, for the item; unlike the label and switch rows, this row
        // has no field slot.
        super(bindingComponent, root, 1
            , (ImageView) bindings[2]
            );
        this.iconView.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Here the full-rebind bit is 0x2, not 0x4, because only two bits are used: item
                // and full rebind.
                dirtyFlags = 0x2L;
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
            // Only variable id 13 is applied; other ids return false.
            if (13 == variableId) {
                setItem((SettingTextItem) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setItem(@Nullable SettingTextItem Item) {
        // Moves slot 0 to the new item first, so a replaced item no longer triggers rebinds.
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
                return onChangeItem((SettingTextItem) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(SettingTextItem Item, int fieldId) {
        // A notification for a single property id returns false, and the row is not updated.
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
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
        boolean itemIsLeftTheme = false;
        java.lang.String itemTitle = null;
        SettingTextItem item = this.item;

        // Both bits lead to the same work, so item changes and full rebinds are handled alike.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null item, the icon gets false and the title gets null.
                if (item != null) {
                    // read item.isLeftTheme
                    itemIsLeftTheme = item.isLeftTheme();
                    // read item.title
                    itemTitle = item.getTitle();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // The last two arguments are passed as null; only the theme flag comes from the item.
            IconBindingAdapter.bindIcon(this.iconView, itemIsLeftTheme, null, null);
            TextViewBindingAdapter.setText(this.titleText, itemTitle);
        }
    }
}
