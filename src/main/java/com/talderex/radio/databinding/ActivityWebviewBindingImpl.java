/*
 * Finds the web page layout's views by id and passes them to ActivityWebviewBinding, whose
 * webviewRootPanel is the root view itself. Nothing is bound. invalidateAll sets one dirty bit and
 * requests a pass, and executeBindings only clears that bit.
 */
package com.talderex.radio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talderex.radio.R;
import com.tencent.blackkey.frontend.usecase.webview.MOOWebView;

public class ActivityWebviewBindingImpl extends ActivityWebviewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Seven views are found by id, at indexes 1 to 7. Index 0 is the root.
        sViewsWithIds.put(R.id.error_view, 1);
        sViewsWithIds.put(R.id.protagonist, 2);
        sViewsWithIds.put(R.id.top_container, 3);
        sViewsWithIds.put(R.id.back_button, 4);
        sViewsWithIds.put(R.id.title, 5);
        sViewsWithIds.put(R.id.action_1_text, 6);
        sViewsWithIds.put(R.id.action_1_image, 7);
    }

    public ActivityWebviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 8 slots: the root plus the seven ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityWebviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root at index 0 becomes webviewRootPanel, so this class keeps no separate root
        // field. The casts follow the id indexes, not the parameter order.
        super(bindingComponent, root, 0
            , (ImageView) bindings[7]
            , (TextView) bindings[6]
            , (ImageView) bindings[4]
            , (View) bindings[1]
            , (MOOWebView) bindings[2]
            , (TextView) bindings[5]
            , (RelativeLayout) bindings[3]
            , (FrameLayout) bindings[0]
            );
        // Clearing the tag and calling setRootTag both act on the same root FrameLayout.
        this.webviewRootPanel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only dirty bit, and executeBindings clears it without binding
                // anything.
                mDirtyFlags = 0x1L;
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered, so no change can arrive through here.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    // bit 0: full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
