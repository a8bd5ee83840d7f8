/*
 * Wires the dialog_modal layout into its binding object. mapBindings walks the inflated view tree
 * once and fills a 23-slot array, with the root in slot 0 and each id-tagged view in the slot
 * given by sViewsWithIds. The private constructor then passes slots 1 to 22 to the superclass as
 * typed fields. mDirtyFlags tracks pending work: invalidateAll sets bit 0 and requests a rebind,
 * and executeBindings clears it. hasPendingBindings is therefore true only between those two
 * calls.
 */
package com.talderex.radio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talderex.radio.R;

/**
 * Binds dialog_modal: the root is slot 0 and each of the 22 views is found by its id. There is no
 * variable and no expression, so executeBindings has nothing to write.
 */
public class DialogModalBindingImpl extends DialogModalBinding {

    /**
     * No included layouts, so mapBindings reserves no slots for includes.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id maps to its slot in the bindings array, and these slots must agree with the
        // casts in the private constructor. For example, R.id.title_text maps to 22 and is read
        // back as (TextView) bindings[22].
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.extra_container, 1);
        sViewsWithIds.put(R.id.message_container, 2);
        sViewsWithIds.put(R.id.button_container, 3);
        sViewsWithIds.put(R.id.message_divider, 4);
        sViewsWithIds.put(R.id.negative_container, 5);
        sViewsWithIds.put(R.id.negative_divider, 6);
        sViewsWithIds.put(R.id.title_divider, 7);
        sViewsWithIds.put(R.id.positive_container, 8);
        sViewsWithIds.put(R.id.positive_divider, 9);
        sViewsWithIds.put(R.id.content_container, 10);
        sViewsWithIds.put(R.id.top_divider, 11);
        sViewsWithIds.put(R.id.neutral_container, 12);
        sViewsWithIds.put(R.id.neutral_divider, 13);
        sViewsWithIds.put(R.id.negative_text, 14);
        sViewsWithIds.put(R.id.positive_text, 15);
        sViewsWithIds.put(R.id.content_text, 16);
        sViewsWithIds.put(R.id.message_text, 17);
        sViewsWithIds.put(R.id.neutral_text, 18);
        sViewsWithIds.put(R.id.extra_text3, 19);
        sViewsWithIds.put(R.id.extra_text1, 20);
        sViewsWithIds.put(R.id.title_container, 21);
        sViewsWithIds.put(R.id.title_text, 22);
    }
    @NonNull
    private final FrameLayout rootLayout;
    /**
     * Starts at -1, with every bit set, so a binding counts as pending from construction until the
     * first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public DialogModalBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 is the size of the array: the root in slot 0 plus the 22 ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }

    private DialogModalBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (LinearLayout) bindings[2]
            , (LinearLayout) bindings[3]
            , (View) bindings[4]
            , (LinearLayout) bindings[5]
            , (View) bindings[6]
            , (View) bindings[7]
            , (LinearLayout) bindings[8]
            , (View) bindings[9]
            , (LinearLayout) bindings[10]
            , (View) bindings[11]
            , (LinearLayout) bindings[12]
            , (View) bindings[13]
            , (TextView) bindings[14]
            , (TextView) bindings[15]
            , (TextView) bindings[16]
            , (TextView) bindings[17]
            , (TextView) bindings[18]
            , (TextView) bindings[19]
            , (TextView) bindings[20]
            , (LinearLayout) bindings[21]
            , (TextView) bindings[22]
            );
        this.rootLayout = (FrameLayout) bindings[0];
        // The root view's own tag is cleared before setRootTag marks the view with this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Resets the flags to 1 and schedules the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Every read and write of mDirtyFlags takes this object's lock, so a flag set here cannot
        // be lost to a concurrent clear in executeBindings.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every variable id is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no change is ever reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There are no expressions to push into views, so clearing the flags is the whole
            // binding pass.
            mDirtyFlags = 0;
        }
    }
}
