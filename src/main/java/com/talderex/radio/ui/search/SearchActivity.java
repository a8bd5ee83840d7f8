/*
 * Hosts the main search screen in a sliding panel and passes the launching intent's "from" value
 * to the container fragment it builds. The sliding fragment calls buildUpFragment, and panel
 * collapse and expand events are forwarded to the returned container. Between onCreate and
 * onDestroy the activity listens on the event bus and finishes itself when a camera-success event
 * arrives. It also records a page view on each resume.
 */
package com.talderex.radio.ui.search;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.StaticsUtils;

public class SearchActivity extends BasePlayActivity implements SlidingInterface {
    public final static String TAG = SearchActivity.class.getSimpleName();
    private PanelListener panelListener;
    /**
     * Holds -1 when the intent has no "from" extra; the value is passed unchanged to the container
     * fragment.
     */
    private int from = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        from = getIntent().getIntExtra("from", -1);
        // The sliding fragment is added only on first creation; on recreation the fragment manager
        // restores it instead.
        if (savedInstanceState == null) {

            // Unlike the local search screen, the sliding fragment here also receives the status
            // bar height.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, SlidingFragment.newInstance("search", false, MiscUtils.getStatusBarHeight())).commit();
        }
        // Registration is paired with the unregister call in onDestroy, so bus events reach this
        // activity only while it exists.
        FMBus.getInstance().register(this);
    }

    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            case FMBus.BUS_ID_CAMERA_SUCCESS:
                // Any other event id is ignored.
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FMBus.getInstance().unregister(this);
    }

    protected void onResume() {
        super.onResume();
        // Recorded on every resume, so coming back from a screen opened from search counts as
        // another view.
        StaticsUtils.recordEvent(this, "search_page_view");
    }

    @Override
    public Fragment buildUpFragment() {
        SearchFragmentContainer searchFragmentContainer = SearchFragmentContainer.newInstance(from);
        // This cast requires the container to implement PanelListener; the panel callbacks stay
        // no-ops until it is set.
        panelListener = (PanelListener) searchFragmentContainer;
        return searchFragmentContainer;
    }

    @Override
    public void onPanelSlide(View view, float v) {

    }

    @Override
    public void onPanelCollapsed(View view) {
        if (panelListener != null)
            panelListener.onPanelCollapsed();
    }

    @Override
    public void onPanelExpanded(View view) {
        if (panelListener != null) panelListener.onPanelExpanded();
    }

    @Override
    public void finish() {
        super.finish();
        // The fade transition is applied right after super.finish().
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
