/*
 * Copies six views of a LocalSongsFragment layout into that fragment's fields when constructed,
 * and nulls those fields again when unbind is called.
 */
package com.talderex.radio.ui.fragment.local;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talderex.radio.R;

public class LocalSongsFragment_ViewBinding implements Unbinder {
    private LocalSongsFragment target;

    /**
     * Every lookup is required, so the source view must contain all six ids or the Utils calls
     * throw instead of leaving a field null.
     */
    public LocalSongsFragment_ViewBinding(LocalSongsFragment target, View source) {
        this.target = target;
        target.listView = Utils.findRequiredViewAsType(source, 16908298, "field 'listView'", ListView.class);
        target.loadingBar = Utils.findRequiredViewAsType(source, R.id.loading_bar, "field 'loadingBar'", ProgressBar.class);
        target.empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'empty'", TextView.class);
        target.divider0 = Utils.findRequiredView(source, R.id.divider0, "field 'divider0'");
        target.tips = Utils.findRequiredViewAsType(source, 16908308, "field 'tips'", TextView.class);
        target.divider1 = Utils.findRequiredView(source, R.id.divider1, "field 'divider1'");
    }

    public void unbind() {
        LocalSongsFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields makes a second unbind throw instead of silently
        // running again.
        this.target = null;
        target.listView = null;
        target.loadingBar = null;
        target.empty = null;
        target.divider0 = null;
        target.tips = null;
        target.divider1 = null;
    }
}
