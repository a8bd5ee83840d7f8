/*
 * Hosts the local search screen inside a sliding panel. On first creation it adds a sliding
 * container fragment to the content view, and that container calls back through buildUpFragment
 * for the search fragment to show. The search fragment receives the launching intent's extras and
 * is kept as a panel listener, so panel collapse and expand events reach it. Fade animations play
 * on entry and on finish.
 */
package com.talderex.radio.ui.search;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;
import com.talderex.radio.utils.PanelListener;

public class LocalSearchActivity extends BasePlayActivity implements SlidingInterface {


    /**
     * Set only in buildUpFragment; the panel callbacks check it for null because they can run
     * before it is assigned.
     */
    private PanelListener panelListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.activity_hold);
        if (savedInstanceState == null) {
            // The fragment is added only when there is no saved state. After recreation the
            // fragment manager restores the existing fragment, and adding it again would stack a
            // second copy.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, SlidingFragment.newInstance("localSearch", false)).commit();
        }
    }

    @Override
    public Fragment buildUpFragment() {
        LocalSearchFragment fragment = LocalSearchFragment.newInstance();
        Bundle arguments = getIntent().getExtras();
        // The intent extras, including any SEARCH_TYPE value, become the fragment's arguments, and
        // the fragment reads them when it picks its presenter.
        fragment.setArguments(arguments);
        // This cast requires the built fragment to implement PanelListener.
        panelListener = (PanelListener) fragment;
        return fragment;
    }

    @Override
    public void onPanelSlide(View view, float v) {

    }

    @Override
    public void onPanelCollapsed(View view) {
        if (panelListener != null)
            panelListener.onPanelCollapsed();
    }

    @Override
    public void onPanelExpanded(View view) {
        if (panelListener != null) panelListener.onPanelExpanded();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition is applied after super.finish(), which mirrors the fade-in set in
        // onCreate.
        overridePendingTransition(R.anim.activity_hold, R.anim.fade_out);
    }
}
