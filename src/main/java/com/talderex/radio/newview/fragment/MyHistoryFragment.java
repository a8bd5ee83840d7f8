/*
 * Shows the play history. onCreateView sets the title, makes the back arrow finish the host
 * activity, and adds the view of a MyHistoryPresenter into the container. As a PanelListener it
 * shows btnLayer while the panel is expanded and hides it when the panel collapses. Tapping
 * btnLayer hides it and posts a close-sliding-fragment event on FMBus.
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
import com.talderex.radio.newview.presenter.MyHistoryPresenter;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.PanelListener;

public class MyHistoryFragment extends BaseFragment implements View.OnClickListener, PanelListener {

    private Button btnLayer;
    private RelativeLayout rlBack;
    private RelativeLayout rlContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_me_pager, container, false);
        rlBack = (RelativeLayout) view.findViewById(R.id.rl_back_arrow);
        btnLayer = (Button) view.findViewById(R.id.btnLayer);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(getText(R.string.my_history));
        rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
        // The presenter lives only in this local variable; the fragment keeps no reference to it.
        MyHistoryPresenter myHistoryPresenter = new MyHistoryPresenter(getActivity(), getFragmentManager());
        rlContainer.addView(myHistoryPresenter.getView());
        rlBack.setOnClickListener(this);
        return view;
    }

    @Override
    public void onPanelCollapsed() {
        btnLayer.setVisibility(View.GONE);
    }

    @Override
    public void onPanelExpanded() {
        // A new click listener is set on each expand and replaces the one before it.
        btnLayer.setVisibility(View.VISIBLE);
        btnLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The button hides at once, before the close event is posted, so it does not wait
                // for a collapse callback.
                btnLayer.setVisibility(View.GONE);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_back_arrow) {
            getActivity().finish();
        }
    }

}
