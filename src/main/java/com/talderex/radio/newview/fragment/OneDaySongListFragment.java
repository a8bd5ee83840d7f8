/*
 * Shows the song list for one publication date. newInstance puts the date in the arguments.
 * onCreateView reads it back, builds a OneDaySongListPresenter with it, calls init, makes the
 * presenter's back arrow finish the host activity and adds the presenter's view. onDestroy passes
 * destruction on to the presenter when one was made.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.OneDaySongListPresenter;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.ui.SlidingInterface;

public class OneDaySongListFragment extends BaseFragment implements View.OnClickListener, SlidingInterface {

    /**
     * Bundle key for the publication date string that newInstance writes and onCreateView reads.
     */
    public static final String KEY_BUNDLE_PUB_DATE = "key_bundle_pub_date";
    private OneDaySongListPresenter oneDaySongListPresenter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_one_day_song_list, container, false);
        ViewGroup rlContainer = (ViewGroup) view.findViewById(R.id.rl_container);
        // Arguments must have been set, as newInstance does; a missing date becomes an empty
        // string rather than null.
        String pubDate = getArguments().getString(KEY_BUNDLE_PUB_DATE, "");
        oneDaySongListPresenter = new OneDaySongListPresenter(getActivity(), pubDate);
        oneDaySongListPresenter.init();
        // The back listener is attached after init, and it finishes the whole host activity.
        oneDaySongListPresenter.setRlBackArrowClickListener(v -> getActivity().finish());
        rlContainer.addView(oneDaySongListPresenter.getView());
        return view;
    }

    /**
     * For example, newInstance(d) stores d under KEY_BUNDLE_PUB_DATE, and onCreateView passes that
     * same d to the presenter.
     */
    public static OneDaySongListFragment newInstance(String pubDate) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_BUNDLE_PUB_DATE, pubDate);
        OneDaySongListFragment fragment = new OneDaySongListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is assigned only in onCreateView, so it is null if no view was created.
        if (oneDaySongListPresenter != null) {
            oneDaySongListPresenter.onDestroy();
        }
    }

    @Override
    public void onPanelCollapsed(View panel) {

    }

    @Override
    public void onPanelExpanded(View panel) {

    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public Fragment buildUpFragment() {
        return null;
    }

    @Override
    public void onClick(View v) {

    }
}
