/*
 * Hosts a ProfessionalUserDailyFragment and reuses the programme info layout. The fragment is
 * added directly when the intent flags a mini playbar, and a SlidingFragment is added otherwise.
 * The fragment made by buildUpFragment is kept as the panel listener so collapse and expand
 * callbacks reach it, while slide progress is ignored. Closing the screen plays a left-to-right
 * transition.
 */
package com.talderex.radio.ui.programme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.ProfessionalUserDailyFragment;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.PanelListener;

/**
 * 用于承载日常推荐的Activity，以滑动方式显示
 */
public class ProgrammeUserDailyActivity extends BasePlayActivity implements SlidingInterface {
    private boolean hasMiniPlaybar;
    private PanelListener panelListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programme_info);

        initView(getIntent());
        // Runs only on first creation, because on recreation the fragment manager restores the
        // existing fragment and adding it again would duplicate it.
        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragmentContainer, buildUpFragment())
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragmentContainer,
                                SlidingFragment.newInstance("programmeUserDaily", false,
                                        MiscUtils.getStatusBarHeight()))
                        .commitAllowingStateLoss();
            }
        }
    }

    private void initView(Intent intent) {
        if (intent == null) {
            return;
        }
        // Only the mini-playbar flag is read; it defaults to false, which picks the
        // SlidingFragment path.
        hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public Fragment buildUpFragment() {
        ProfessionalUserDailyFragment mainFragment;
        // Each call makes a new fragment and replaces the stored listener, so panel callbacks go
        // to the most recently built fragment.
        ProfessionalUserDailyFragment professionalUserDailyFragment = new ProfessionalUserDailyFragment();
        mainFragment = professionalUserDailyFragment;
        panelListener = (PanelListener) professionalUserDailyFragment;
        return mainFragment;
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
        // This is called right after super.finish so that the enter_from_left and exit_to_right
        // animations replace the default close transition.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
