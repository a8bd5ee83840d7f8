/*
 * Hosts the detail screen for one programme, which is decoded from the intent's JSON extra along
 * with the caller's type, from and search flags. On first creation it adds the content fragment
 * directly when a mini playbar is present, or a SlidingFragment otherwise. buildUpFragment picks
 * the content fragment by programme type and keeps it as the panel listener, so later collapse and
 * expand callbacks reach it. Slide callbacks recolour the status bar instead.
 */
package com.talderex.radio.ui.programme;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.fragment.ProfessionalSongListHeadFragment;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.PanelListener;
import com.google.gson.Gson;

public class ProgrammeInfoActivity extends BasePlayActivity implements SlidingInterface {
    private SimpleProgramme programme;
    private int type;
    private int from;
    private boolean hasMiniPlaybar;
    private boolean isFromSearch;
    private PanelListener panelListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programme_info);

        initView(getIntent());
        // Runs only on first creation, because after recreation the fragment manager restores the
        // fragment it already holds and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragmentContainer, buildUpFragment())
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragmentContainer,
                                SlidingFragment.newInstance("programme", false,
                                        MiscUtils.getStatusBarHeight()))
                        .commitAllowingStateLoss();
            }
        }
    }

    private void initView(Intent intent) {
        if (intent == null) {
            return;
        }

        // Missing extras fall back to -1 for the ints and false for the flags; with an empty
        // programme extra the programme field stays null.
        type = intent.getIntExtra("type", -1);
        from = intent.getIntExtra("from", -1);
        hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);
        isFromSearch = intent.getBooleanExtra("from_search", false);
        String programmeStr = intent.getStringExtra("programme");
        if (TextUtils.isEmpty(programmeStr)) {
            return;
        }

        programme = new Gson().fromJson(programmeStr, SimpleProgramme.class);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return the newest one.
        setIntent(intent);
    }

    @Override
    public Fragment buildUpFragment() {
        Fragment mainFragment;
        // Any programme type other than 6 gets a SongListDetailFragment and type 6 gets a
        // ProfessionalSongListHeadFragment, both with the same arguments. The chosen fragment is
        // cast to PanelListener, so it must implement that interface.
        if(programme.type!=6){
            SongListDetailFragment songListDetailFragment = SongListDetailFragment.newInstance(type, isFromSearch, programme, from);
            mainFragment = songListDetailFragment;
            panelListener = (PanelListener) songListDetailFragment;
        }else{
            ProfessionalSongListHeadFragment professionalSongListFragment = ProfessionalSongListHeadFragment.newInstance(type, isFromSearch, programme, from);
            mainFragment = professionalSongListFragment;
            panelListener = (PanelListener) professionalSongListFragment;
        }

        return mainFragment;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if(programme.type!=6) {
            // This applies only to types other than 6: an offset of exactly 1 turns the status bar
            // white, and any other offset makes it transparent.
            if (slideOffset == 1) {
                setStatusBarColor(Color.WHITE);
            } else {
                setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onPanelCollapsed(View panel) {
        // panelListener stays null until buildUpFragment has run, so callbacks that arrive before
        // that are dropped.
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
    private void setStatusBarColor(int color) {
        // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }
}
