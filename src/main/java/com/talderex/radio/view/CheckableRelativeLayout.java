/*
 * Keeps one checked flag for a row and applies each change in a fixed order. setChecked stores the
 * flag, pushes it down the view tree, then rebuilds the drawable state, and only then notifies the
 * listener. onCreateDrawableState reads the flag already stored, so selectors see the new value
 * during that refresh. toggle goes through the same path.
 */
package com.talderex.radio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * List row that a ListView in a choice mode can check. The checked state is passed on to every
 * Checkable child (such as MyCheckedTextView), shows in the drawable state (state_checked), and is
 * reported to the OnCheckedChangeListener whenever it changes.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    /**
     * A one-entry state set; onCreateDrawableState reserves one extra slot for it.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableRelativeLayout layout, boolean isChecked);
    }

    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again does nothing, so the listener fires only on a real
        // change and the tree is not walked again.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // Children are updated first, so by the time the listener runs, they already show the new
        // state.
        setCheckedRecursive(this, checked);
        refreshDrawableState();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    private static void setCheckedRecursive(ViewGroup parent, boolean checked) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A Checkable child is set and its own children are left to it; only non-Checkable
            // groups are searched deeper, e.g. a plain LinearLayout around a checkable text view.
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setCheckedRecursive((ViewGroup) child, checked);
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The extra slot keeps mergeDrawableStates within the array when state_checked is added.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
