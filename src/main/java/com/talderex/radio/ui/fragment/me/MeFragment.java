/*
 * Builds the "me" screen: a title bar with a back arrow and a settings icon on the right, above a
 * container holding the view of a MePresenter. It also listens to a sliding panel: when the panel
 * expands, a covering layer button is shown, and tapping it hides the button and posts a
 * close-sliding-fragment bus event; collapsing hides it again. Back finishes the host activity and
 * the settings icon opens the settings activity through UIUtils.
 */
package com.talderex.radio.ui.fragment.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.MePresenter;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.UIUtils;

public class MeFragment extends BaseFragment implements View.OnClickListener, PanelListener {
    /**
     * Covering layer shown only while the sliding panel is expanded.
     */
    private Button btnLayer;
    private RelativeLayout rlContainer;
    private RelativeLayout rlBack;

    public MeFragment() {
        super();
    }

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_me_pager, container, false);
        rlBack = (RelativeLayout)rootView.findViewById(R.id.rl_back_arrow);
        btnLayer = (Button) rootView.findViewById(R.id.btnLayer);
        TextView tvTitle = (TextView)rootView.findViewById(R.id.tv_title);
        TextView tvRight = (TextView)rootView.findViewById(R.id.tvRight);
        tvTitle.setText(getText(R.string.main_action_bar_title_me));
        tvRight.setVisibility(View.VISIBLE);
        // Puts the settings icon at the right edge of the text; the zeros leave the other three
        // sides without a drawable.
        tvRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_setting_selector, 0);
        rlContainer = (RelativeLayout) rootView.findViewById(R.id.rl_container);

        // The presenter is kept only as a local; the fragment holds no field for it, just its view
        // inside the container.
        MePresenter mePresenter = new MePresenter(getActivity(), getFragmentManager());
        rlContainer.addView(mePresenter.getView());

        rlBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onPanelCollapsed() {
        btnLayer.setVisibility(View.GONE);
    }

    @Override
    public void onPanelExpanded() {
        btnLayer.setVisibility(View.VISIBLE);
        // A new click listener is set on every expand, replacing the previous one rather than
        // stacking.
        btnLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                btnLayer.setVisibility(View.GONE);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();

        switch (viewId) {

        case R.id.rl_back_arrow:
            getActivity().finish();
            break;

        case R.id.tvRight:
            UIUtils.startSettingActivity(getActivity());
            break;

        default:
            break;
        }
    }
}
