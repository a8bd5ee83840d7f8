/*
 * Hosts UserMakeProgrammeFragment. The "has_mini" intent extra chooses the layout: true puts the
 * fragment straight into fragmentContainer, while false wraps it in a SlidingFragment; either way
 * this happens on first creation only. Panel collapse and expand events go to the fragment through
 * panelListener. Activity results with RESULT_OK and request code FRAGMENT_MAKE go to the single
 * registered OnActivityResultListener.
 */
package com.talderex.radio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.ui.fragment.make.UserMakeProgrammeFragment;
import com.talderex.radio.utils.PanelListener;

public class ProgrammeActivity extends BasePlayActivity implements SlidingInterface {
    /**
     * The only request code onActivityResult passes on to the result listener.
     */
    public static final int FRAGMENT_MAKE = 1;

    /**
     * Read from the "has_mini" extra; false when the extra is missing or the intent is null.
     */
    private boolean hasMiniPlaybar;

    private PanelListener panelListener;

    public interface OnActivityResultListener {
        void onResult(int requestCode);
    }
    /**
     * Holds at most one listener, and setOnActivityResultListener replaces any earlier one. While
     * it is null, matching results are dropped.
     */
    private OnActivityResultListener activityResultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_programme);
        initView(getIntent());
        // Both branches use replace, so whatever fragmentContainer holds is swapped out.
        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                // This branch calls buildUpFragment directly, which also sets panelListener.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        buildUpFragment())
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainer,
                                SlidingFragment.newInstance("programme", false))
                        .commitAllowingStateLoss();
            }
        }
    }

    private void initView(Intent data) {
        if (data != null) {
            hasMiniPlaybar = data.getBooleanExtra("has_mini", false);
        }
    }

    @Override
    public Fragment buildUpFragment() {
        panelListener = new UserMakeProgrammeFragment();
        return (Fragment) panelListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled and other non-OK results are ignored, even for FRAGMENT_MAKE.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Only FRAGMENT_MAKE is passed on, and the listener receives only the request code, not
        // the returned Intent.
        switch (requestCode) {
            case FRAGMENT_MAKE:
                if (activityResultListener != null) {
                    activityResultListener.onResult(requestCode);
                }
                break;
        }
    }


    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelCollapsed(View panel) {
        if (panelListener != null)
            panelListener.onPanelCollapsed();
    }

    @Override
    public void onPanelExpanded(View panel) {
        if (panelListener != null)
            panelListener.onPanelExpanded();
    }

    public void setOnActivityResultListener(OnActivityResultListener l) {
        activityResultListener = l;
    }

}
