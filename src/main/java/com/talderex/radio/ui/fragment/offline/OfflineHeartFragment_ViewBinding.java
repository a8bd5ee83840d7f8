/*
 * Looks up the fragment's three views in the given root and stores them in its package-visible
 * fields. A missing view or one of the wrong type makes the lookup fail. ButterKnife.bind in the
 * fragment creates this binding, and unbind clears the fields again.
 */
package com.talderex.radio.ui.fragment.offline;

import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talderex.radio.R;

public class OfflineHeartFragment_ViewBinding implements Unbinder {
    private OfflineHeartFragment target;

    public OfflineHeartFragment_ViewBinding(OfflineHeartFragment target, View source) {
        this.target = target;

        target.numberPicker = Utils.findRequiredViewAsType(source, R.id.number_picker, "field 'numberPicker'", NumberPicker.class);
        target.ok = Utils.findRequiredViewAsType(source, android.R.id.button1, "field 'ok'", Button.class);
        target.size = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'size'", TextView.class);
    }

    @Override
    public void unbind() {
        OfflineHeartFragment target = this.target;
        // Unbinding works only once; a second call finds target already nulled and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.numberPicker = null;
        target.ok = null;
        target.size = null;
    }
}
