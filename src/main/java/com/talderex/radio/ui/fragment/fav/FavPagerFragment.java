/*
 * Builds a screen of the user's favourites: onCreateView inflates an action bar and a container,
 * then creates a MyFavPresenter and adds its view into that container. The player panel's
 * callbacks show or hide the layer button, whose click hides it again and posts a bus event asking
 * the sliding panel to close. The back arrow finishes the whole hosting activity rather than
 * removing just this fragment.
 */
package com.talderex.radio.ui.fragment.fav;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.MyFavPresenter;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.PanelListener;

/**
 * My favourites: the tabs of MyFavPresenter under an action bar. As a PanelListener it shows the
 * layer button while the player panel is expanded.
 */
public class FavPagerFragment extends BaseFragment implements View.OnClickListener, PanelListener {

    private Button btnLayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me_pager, container, false);
        RelativeLayout rlBack = (RelativeLayout) view.findViewById(R.id.rl_back_arrow);
        // Kept in a field because the panel callbacks below change its visibility after
        // onCreateView has returned.
        btnLayer = (Button) view.findViewById(R.id.btnLayer);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.fav_pager_title);
        RelativeLayout rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
        // The presenter gets the child fragment manager, so any fragments it adds belong to this
        // fragment.
        MyFavPresenter myFavPresenter = new MyFavPresenter(getActivity(), getChildFragmentManager());
        rlContainer.addView(myFavPresenter.getView());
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
        btnLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLayer.setVisibility(View.GONE);
                // The button is hidden first, so it is already gone when the close event is
                // handled.
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back_arrow) {
            getActivity().finish();
        }
    }
}
