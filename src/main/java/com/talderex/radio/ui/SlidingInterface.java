/*
 * Host contract for SlidingFragment: slide, collapse and expand callbacks, plus a factory for the
 * upper child fragment.
 */
package com.talderex.radio.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

public interface SlidingInterface {
    public void onPanelSlide(View view, float v);

    public void onPanelCollapsed(View view);

    public void onPanelExpanded(View view);

    public Fragment buildUpFragment();

}
