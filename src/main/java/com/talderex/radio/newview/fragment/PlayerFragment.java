/*
 * Hosts the channel view. onCreateView builds a ChannelPresenter from the context and adds its
 * view so that it fills the container. When the host activity implements PlayActivityListener,
 * that activity becomes the presenter's listener; otherwise no listener is set. The presenter is a
 * local variable, so the fragment keeps no reference to it.
 */
package com.talderex.radio.newview.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.ChannelPresenter;
import com.talderex.radio.ui.PlayActivityListener;

public class PlayerFragment extends Fragment {


    private RelativeLayout rlContainer;

    public static PlayerFragment newInstance() {
        // The bundle is empty, so newInstance only gives the fragment a non-null arguments object.
        Bundle args = new Bundle();
        PlayerFragment fragment = new PlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_page, container, false);
        rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
        Context context = getContext();
        ChannelPresenter channelPresenter = new ChannelPresenter(context);
        // MATCH_PARENT in both directions makes the channel view fill rlContainer.
        RelativeLayout.LayoutParams channelParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        rlContainer.addView(channelPresenter.getView(), channelParams);
        FragmentActivity activity = getActivity();
        // instanceof is false for a null activity too, so the cast below only runs on a real
        // PlayActivityListener.
        if (activity instanceof PlayActivityListener) {
            channelPresenter.setActivityListener(((PlayActivityListener) activity));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
