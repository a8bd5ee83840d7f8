/*
 * Hosts a red-heart song search inside a SlidingFragment tagged "redHeartSearch". Through
 * buildUpFragment it creates a RedHeartSearchFragment and remembers it as the panel listener, then
 * forwards panel collapse and expand callbacks to it. Finishing the activity plays a fade
 * transition.
 */
package com.talderex.radio.ui.search;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.talderex.radio.R;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;
import com.talderex.radio.utils.PanelListener;

public class RedHeartSearchActivity extends BasePlayActivity implements SlidingInterface {

    private PanelListener panelListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only adds the fragment on a fresh start; after recreation the fragment manager restores
        // the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    SlidingFragment.newInstance("redHeartSearch", false)).commit();
        }
    }

    @Override
    public Fragment buildUpFragment() {
        RedHeartSearchFragment fragment = RedHeartSearchFragment.newInstance();
        // Stays null until buildUpFragment runs, which is why the panel callbacks check for null.
        panelListener = fragment;
        return fragment;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelCollapsed(View panel) {
        if (panelListener != null) {
            panelListener.onPanelCollapsed();
        }
    }

    @Override
    public void onPanelExpanded(View panel) {
        if (panelListener != null) {
            panelListener.onPanelExpanded();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the fade replaces the default exit transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
