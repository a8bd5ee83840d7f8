/*
 * Shows the favourites screen in R.id.rlContainer. The has_mini extra decides the content: with
 * it, a FavPagerFragment is added directly; without it, a SlidingFragment keyed fav is added
 * instead. Panel collapse and expand events are forwarded to the fragment built by
 * buildUpFragment.
 */
package com.talderex.radio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.ui.fragment.fav.FavPagerFragment;
import com.talderex.radio.utils.PanelListener;

public class MyFavActivity extends BasePlayActivity implements SlidingInterface {
    private PanelListener panelListener;
    private boolean hasMiniPlaybar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fav);
        iniComponent(getIntent());
        // The fragment is added only on first creation, so a restored activity does not stack a
        // second copy.
        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rlContainer, buildUpFragment())
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rlContainer, SlidingFragment.newInstance("fav", false))
                        .commitAllowingStateLoss();
            }
        }
    }

    public void iniComponent(Intent intent) {
        if (intent != null) {
            // has_mini defaults to false when absent.
            hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelCollapsed(View panel) {
        // Panel events are dropped while panelListener is null, which is the case until
        // buildUpFragment runs.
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
    public Fragment buildUpFragment() {
        FavPagerFragment fragment = new FavPagerFragment();
        // The activity's intent extras, including has_mini, become the fragment's arguments;
        // getExtras may return null, which leaves the fragment without arguments.
        fragment.setArguments(getIntent().getExtras());
        panelListener = fragment;
        return fragment;
    }
}
