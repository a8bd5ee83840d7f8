/*
 * Shows the user's fans list from a MyFansPresenter inside rl_container, under a titled action bar
 * whose back arrow finishes the activity. As a PanelListener it shows btnLayer while a panel is
 * expanded and hides it when the panel collapses. Tapping the layer hides it and posts a
 * close-sliding-fragment event on FMBus.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.MyFansPresenter;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.PanelListener;

public class MyFansFragment extends BaseFragment implements View.OnClickListener, PanelListener {
    private RelativeLayout rlBack;
    private RelativeLayout rlContainer;
    /**
     * Overlay button that is visible from onPanelExpanded until onPanelCollapsed or until its own
     * tap.
     */
    private Button btnLayer;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_fans, container, false);
        rlBack = (RelativeLayout) view.findViewById(R.id.rl_back_arrow);
        btnLayer = (Button) view.findViewById(R.id.btnLayer);
        TextView textView = (TextView) view.findViewById(R.id.tv_title);
        textView.setText(getText(R.string.my_fans));
        rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
        // The presenter is kept only in this local variable; the fragment holds no later reference
        // to it.
        MyFansPresenter presenter = new MyFansPresenter(getActivity());
        presenter.init();
        rlContainer.addView(presenter.getView());
        rlBack.setOnClickListener(this);
        return view;
    }

    @Override
    public void onPanelCollapsed() {
        btnLayer.setVisibility(View.GONE);
    }

    @Override
    public void onPanelExpanded() {
        btnLayer.setVisibility(View.VISIBLE);
        // A new listener is set on each expand. Its tap hides the layer at once rather than
        // waiting for onPanelCollapsed.
        btnLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnLayer.setVisibility(View.GONE);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back_arrow:
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
