/*
 * Hosts the guide flow inside R.id.flContainer through a FragmentSwitchManager, starting with a
 * CardGuideFragment. Guide fragments call back into this activity to add the next fragment or to
 * finish themselves. The hardware back key is swallowed.
 */
package com.talderex.radio.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.ui.fragment.CardGuideFragment;
import com.talderex.radio.ui.fragment.FragmentSwitchManager;
import com.talderex.radio.ui.fragment.guide.GuideSelectedFragment;
import com.talderex.radio.utils.LogUtils;

public class GuideActivity extends BaseActivity{
    private String TAG = getClass().getName();

    private boolean showCloseButton;

    private FragmentSwitchManager fragmentSwitchManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        handleIntent();
        addGuideFragment();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The show_close_button extra defaults to false when absent; when there is no intent
            // at all, the field keeps its default of false.
            showCloseButton = intent.getBooleanExtra("show_close_button", false);
        }
    }

    private void addGuideFragment() {
        // Created in onCreate, so addGuideSelectedFragment and finish(Fragment) work only after
        // onCreate has run.
        fragmentSwitchManager = new FragmentSwitchManager(
                this,
                R.id.flContainer,
                new CardGuideFragment());
    }

    public void addGuideChooseFragment(){

    }

    public void addGuideSelectedFragment(){
        GuideSelectedFragment guideSelectedFragment = new GuideSelectedFragment();
        fragmentSwitchManager.addFragment(guideSelectedFragment);
    }

    public void finish(Fragment fragment) {
        // A null fragment is ignored rather than passed to the manager.
        if (fragment != null) {
            fragmentSwitchManager.finish(fragment);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes this activity or pops a guide
        // fragment.
        LogUtils.d(TAG, "onBackPressed Called");
        //Not support onBackPressed
    }
}
