/*
 * Shows the messages screen: it makes the action bar visible with a message title and a back arrow
 * that finishes the activity. It then adds a MessagePresenter's view to ll_container.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.MessagePresenter;
import com.talderex.radio.ui.BaseFragment;

public class MessageFragment extends BaseFragment {
    private TextView tvTitle;
    private RelativeLayout rlBack;
    private MessagePresenter messagePresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        // Sets up the action bar before the presenter's content is added.
        iniComponent(view);
        LinearLayout llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        messagePresenter = new MessagePresenter(getContext());
        messagePresenter.init();
        llContainer.addView(messagePresenter.getView());
        return view;
    }

    /**
     * Forces the action bar visible. The back handler calls getActivity().finish(), so the
     * fragment must still be attached when the arrow is tapped.
     */
    private void iniComponent(View view) {
        RelativeLayout rlActionBar = (RelativeLayout) view.findViewById(R.id.rlActionBar);
        rlActionBar.setVisibility(View.VISIBLE);
        rlBack = (RelativeLayout) view.findViewById(R.id.rl_back_arrow);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.message);
        rlBack.setOnClickListener(v -> getActivity().finish());
    }
}
