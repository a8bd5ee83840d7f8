/*
 * Shows the downloads screen. On first creation, onCreate adds a SlidingFragment tagged
 * "programme" and makes no has_mini check. buildUpFragment supplies an OffLineFragment and records
 * it as panelListener, and the collapse and expand callbacks pass panel changes to it once it is
 * set.
 */
package com.talderex.radio.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.OffLineFragment;
import com.talderex.radio.utils.PanelListener;

/**
 * <p>
 * 我的下载
 */

public class MyOfflineActivity extends BasePlayActivity
        implements SlidingInterface {
    private PanelListener panelListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_offline);
        // Only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            iniComponent();
        }
    }

    private void iniComponent() {
        // commitAllowingStateLoss lets the add go ahead even after state has been saved, at the
        // risk of the change being lost on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.rlContainer,
                SlidingFragment.newInstance("programme", false)).commitAllowingStateLoss();
    }

    @Override
    public Fragment buildUpFragment() {
        //被放大的播放条
        OffLineFragment fragment = new OffLineFragment();
        // Until buildUpFragment has run, panelListener is null and both panel callbacks return
        // without effect.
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
}
