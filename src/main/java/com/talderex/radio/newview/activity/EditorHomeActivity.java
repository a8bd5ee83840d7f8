/*
 * Hosts an editor's home page, either directly or inside a SlidingFragment, and tints the status
 * bar as the panel slides. On first creation the has_mini extra picks the path. When true, the
 * EditorHomeFragment from buildUpFragment is added, with all intent extras as its arguments. When
 * false or absent, a SlidingFragment tagged editor_home is added with the status bar height. The
 * expand and collapse callbacks do nothing.
 */
package com.talderex.radio.newview.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.EditorHomeFragment;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;
import com.talderex.radio.utils.MiscUtils;

public class EditorHomeActivity extends BasePlayActivity implements SlidingInterface {

    private boolean hasMiniPlaybar;
    public static final String EDITOR_ID = "editor_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_editor_home);
        Intent intent = getIntent();
        iniComponent(intent);

        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, buildUpFragment()).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rlContainer, SlidingFragment.newInstance("editor_home", false, MiscUtils.getStatusBarHeight()))
                        .commitAllowingStateLoss();
            }
        }
    }

    public void iniComponent(Intent intent) {
        if (intent != null) {
            hasMiniPlaybar = intent.getBooleanExtra("has_mini", false);
        }
    }

    @Override
    public Fragment buildUpFragment() {
        EditorHomeFragment editorHomeFragment = new EditorHomeFragment();
        Bundle args = getIntent().getExtras();
        editorHomeFragment.setArguments(args);
        return editorHomeFragment;
    }


    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Only a fully open panel, with an offset of exactly 1, gets a white status bar; any other
        // offset, such as 0.99, sets it transparent.
        if (slideOffset == 1) {
            setStatusBarColor(Color.WHITE);
        } else {
            setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void setStatusBarColor(int color) {
        // Window.setStatusBarColor exists from API 21 (Lollipop). On older devices the call is
        // skipped and the bar keeps its current colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    public void onPanelExpanded(View panel) {

    }

    @Override
    public void onPanelCollapsed(View panel) {

    }
}
