/*
 * Programme detail screen. It reads the type, flags and JSON-encoded programme from the launching
 * intent, and on first creation adds one fragment to fragmentContainer. With a mini playbar that
 * fragment comes from buildUpFragment, which picks a professional head fragment for programme type
 * 6 and a regular song list fragment otherwise; without one, a SlidingFragment is used. Panel
 * collapse and expand events go to the chosen fragment through panelListener, and sliding changes
 * the status bar colour. Opening and closing use mirrored slide animations.
 */
package com.talderex.radio.ui.programme;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.fragment.ProfessionalSongListHeadFragment;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.PanelListener;
import com.google.gson.Gson;

/**
 * 节目详情界面
 */
public class ProgrammeInfo extends BasePlayActivity implements SlidingInterface {

    private PanelListener panelListener;
    private boolean hasMiniPlaybar;
    private int type;
    private boolean isFromSearch;
    private SimpleProgramme programme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programme_info);
        initView(getIntent());
        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, so adding another would duplicate it.
        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragmentContainer, buildUpFragment())
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragmentContainer,
                                SlidingFragment.newInstance
                                        ("programme", false, MiscUtils.getStatusBarHeight()))
                        .commitAllowingStateLoss();
            }
        }
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    private void initView(Intent intent) {
        if (null != intent) {
            // If an extra is missing, type falls back to -1 and both flags fall back to false.
            type = intent.getIntExtra("type", -1);
            hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);
            isFromSearch = intent.getBooleanExtra("from_search", false);
            String programmeStr = intent.getStringExtra("programme");
            // A missing or empty JSON string leaves programme null. buildUpFragment and
            // onPanelSlide read programme.type, so they depend on this having been filled.
            if (TextUtils.isEmpty(programmeStr)) {
                return;
            }
            programme = new Gson().fromJson(programmeStr, SimpleProgramme.class);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the stored intent is replaced. initView is not rerun, so the fields keep the values
        // from the first intent.
        setIntent(intent);
    }

    @Override
    public Fragment buildUpFragment() {
        // type 6: professional song list
        if (programme.type != 6) {
            SongListDetailFragment songListDetailFragment = SongListDetailFragment.newInstance(type, isFromSearch, programme, -1);
            panelListener = (PanelListener) songListDetailFragment;
            return songListDetailFragment;
        } else {
            ProfessionalSongListHeadFragment professionalSongListHeadFragment = ProfessionalSongListHeadFragment.newInstance(type, isFromSearch, programme, -1);
            panelListener = (PanelListener) professionalSongListHeadFragment;
            return professionalSongListHeadFragment;
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Only non-professional lists react. Offset 1 means fully expanded and turns the status
        // bar white; any other value, such as 0.99, makes it transparent.
        if (programme.type != 6) {
            if (slideOffset == 1) {
                setStatusBarColor(Color.WHITE);
            } else {
                setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onPanelCollapsed(View panel) {
        // panelListener is null until buildUpFragment has run, so events before then are dropped.
        if (null != panelListener) {
            panelListener.onPanelCollapsed();
        }
    }

    @Override
    public void onPanelExpanded(View panel) {
        if (null != panelListener) {
            panelListener.onPanelExpanded();
        }
    }

    private void setStatusBarColor(int color) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep their status bar
        // as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(color);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Must come after super.finish so the closing slide mirrors the opening one.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
