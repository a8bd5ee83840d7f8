/*
 * Hosts the album detail screen in one of two ways, chosen by the boolean "has_mini" extra of the
 * launching Intent: true adds an AlbumDetailFragment directly, and false adds a SlidingFragment
 * tagged "album" that is given the status bar height. The detail fragment, once built, is also
 * kept as the PanelListener that receives collapse and expand events. Panel slides switch the
 * status bar colour.
 */
package com.talderex.radio.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.AlbumDetailFragment;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.PanelListener;

public class AlbumActivity extends BasePlayActivity implements SlidingInterface {

    private boolean hasMiniPlaybar;
    /**
     * Null until buildUpFragment runs, so collapse and expand events that arrive before then are
     * dropped.
     */
    private PanelListener panelListener;
    private AlbumDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        iniComponent(getIntent());
        // Fragments are added only on first creation; after recreation the fragment manager
        // restores the one added earlier, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            if(hasMiniPlaybar){
                getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, buildUpFragment()).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().add(
                        R.id.rlContainer
                        , SlidingFragment.newInstance("album",false, MiscUtils.getStatusBarHeight()))
                        .commitAllowingStateLoss();
            }
        }
    }

    public void iniComponent(Intent intent) {
        if(intent != null){
            hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);
        }
    }

    public Fragment buildUpFragment() {
        fragment = AlbumDetailFragment.newInstance();
        fragment.setArguments(getIntent().getExtras());
        panelListener = fragment;
        return fragment;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // The comparison is exact, so only a fully open panel (offset 1.0) gets a white status
        // bar; any partial offset, even 0.99, sets it transparent.
        if(slideOffset == 1.0f)
            setStatusBarColor(Color.WHITE);
        else
            setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onPanelCollapsed(View panel) {
        if(panelListener!=null)
            panelListener.onPanelCollapsed();
    }

    @Override
    public void onPanelExpanded(View panel) {
        if(panelListener!=null)
            panelListener.onPanelExpanded();
    }

    private void setStatusBarColor(int color){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(color);
        }
    }
}
