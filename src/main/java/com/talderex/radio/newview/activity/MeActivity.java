/*
 * Hosts the user's own home page, either directly or in a SlidingFragment, chosen by the has_mini
 * extra on first creation. Slide animations are added to startActivity(Intent) and finish.
 * Successful results for request code 1 are passed on to one registered OnActivityResultListener.
 */
package com.talderex.radio.newview.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;
import com.talderex.radio.ui.fragment.me.MyHomePageFragment;

public class MeActivity extends BasePlayActivity implements SlidingInterface {

    private OnActivityResultListener activityResultListener;
    private boolean hasMiniPlaybar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);

        Intent intent = getIntent();
        iniComponent(intent);

        if (savedInstanceState == null) {
            if (hasMiniPlaybar) {
                getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, buildUpFragment()).commitAllowingStateLoss();
            } else {
                // This SlidingFragment overload is given the tag me and no status bar height.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rlContainer, SlidingFragment.newInstance("me", false)).commitAllowingStateLoss();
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
        // The launching intent's extras replace any arguments newInstance may have set, because
        // setArguments is called afterwards.
        MyHomePageFragment fragment = MyHomePageFragment.newInstance();
        Bundle args = getIntent().getExtras();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelExpanded(View panel) {}

    @Override
    public void onPanelCollapsed(View panel) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancel, is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only request code 1 is passed on, and only when a listener is registered. The listener
        // gets the request code alone, not the data Intent.
        if (requestCode == 1) {
            if (activityResultListener != null) {
                activityResultListener.onResult(requestCode);
            }
        }
    }

    public void setOnActivityResultListener(OnActivityResultListener listener) {
        this.activityResultListener = listener;
    }

    @Override
    public void startActivity(Intent intent) {
        // The new screen slides in from the right while this one leaves to the left.
        super.startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    @Override
    public void finish() {
        // Applied after super.finish so the transition runs in reverse: the previous screen enters
        // from the left and this one exits to the right.
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }


    /**
     * Callback for a successful result with request code 1, registered through
     * setOnActivityResultListener; a new registration replaces the old one.
     */
    public interface OnActivityResultListener {
        void onResult(int requestCode);
    }

}
