/*
 * Hosts a ChannelPresenter view that fills the whole container and exposes the presenter to the
 * host. If the activity implements PlayActivityListener, the presenter gets it as its listener.
 * Network changes reported through onChangeToMobile and onChangeToWifi are forwarded when a
 * presenter exists. onDestroy releases the presenter before the base class tears down.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.ChannelPresenter;
import com.talderex.radio.ui.PlayActivityListener;

public class ChannelFragment extends Fragment {


    private ChannelPresenter channelPresenter;

    private RelativeLayout rlContainer;

    public static ChannelFragment newInstance() {
        Bundle args = new Bundle();
        ChannelFragment fragment = new ChannelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_main_page, container, false);
        rlContainer = (RelativeLayout) itemView.findViewById(R.id.rl_container);
        channelPresenter = new ChannelPresenter(getContext());
        // Explicit MATCH_PARENT params make the presenter's view fill the RelativeLayout whatever
        // params it carries itself.
        rlContainer.addView(channelPresenter.getView(),new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        FragmentActivity activity = getActivity();
        // An activity that does not implement the interface leaves the presenter with no listener
        // set.
        if (activity instanceof PlayActivityListener) {
            channelPresenter.setActivityListener((PlayActivityListener) activity);
        }
        return itemView;
    }

    @Override
    public void onDestroy() {
        // The presenter is released before super.onDestroy, the reverse of the order used by the
        // artist fragments.
        if (channelPresenter != null) {
            channelPresenter.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Reads the presenter created in onCreateView, so it should only be called after the view
     * exists.
     */
    public int getCurrentMode() {
        return channelPresenter.getCurrentMode();
    }

    public ChannelPresenter getChannelPresenter() {
        return channelPresenter;
    }

    public void onChangeToMobile() {
        if (channelPresenter != null) {
            channelPresenter.onChangeToMobile();
        }
    }

    public void onChangeToWifi() {
        if (channelPresenter != null) {
            channelPresenter.onChangeToWifi();
        }
    }
}
