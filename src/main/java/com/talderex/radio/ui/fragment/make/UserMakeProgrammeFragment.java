/*
 * Hosts the "my song lists" screen: it builds the action bar, then places the view of
 * UserMakeProgrammePresenter into the container, and the presenter handles the list itself. The
 * back arrow closes the activity and the right-hand add button calls the presenter's make action.
 * The fragment listens on FMBus from onCreateView to onDestroy, and create, edit or delete
 * song-list events make the presenter reload. Panel callbacks show or hide a cover button, and
 * tapping it asks the sliding panel to close.
 */
package com.talderex.radio.ui.fragment.make;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.UserMakeProgrammePresenter;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.ui.ProgrammeActivity;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.PanelListener;

public class UserMakeProgrammeFragment extends BaseFragment implements View.OnClickListener, PanelListener {

    private LinearLayout llContainer;
    private TextView tvTitle;
    private TextView tvRight;
    private Button btnLayer;
    private RelativeLayout rlBack;
    private UserMakeProgrammePresenter programmePresenter;

    /**
     * The presenter is created and initialised before its view is added to the container, and it
     * is created again each time the view is rebuilt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_edit_song_list, null, false);
        llContainer = (LinearLayout) convertView.findViewById(R.id.ll_container);

        btnLayer = (Button) convertView.findViewById(R.id.btnLayer);

        tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        tvTitle.getPaint().setFakeBoldText(true);
        rlBack = (RelativeLayout) convertView.findViewById(R.id.rl_back_arrow);
        tvRight = (TextView) convertView.findViewById(R.id.tvRight);
        rlBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        initActionBar();

        programmePresenter = new UserMakeProgrammePresenter(getActivity());
        programmePresenter.init();
        // Only a ProgrammeActivity host passes activity results on to the presenter; other hosts
        // leave the presenter without them.
        if (getActivity() instanceof ProgrammeActivity) {
            ((ProgrammeActivity) getActivity()).setOnActivityResultListener(programmePresenter);
        }
        llContainer.addView(programmePresenter.getView());
        // Registration happens per view creation while unregistering happens in onDestroy; the two
        // must stay paired so the bus does not keep a finished fragment.
        FMBus.getInstance().register(this);
        return convertView;
    }

    private void initActionBar() {
        tvTitle.setText(getString(R.string.my_make_song_list));
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic__actionbar_add, 0);
    }

    /**
     * All three song-list events are handled the same way, with a full reload; any other event id
     * is ignored.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        if (event.eventId == FMBus.BUS_ID_MAKE_SONG_LIST) {
            programmePresenter.refreshData();
        } else if (event.eventId == FMBus.BUS_ID_EDIT_SONG_LIST) {
            programmePresenter.refreshData();
        } else if (event.eventId == FMBus.BUS_ID_DELETE_SONG_LIST) {
            programmePresenter.refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_arrow:
                getActivity().finish();
                break;
            case R.id.tvRight:
                programmePresenter.clickMake();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPanelCollapsed() {
        btnLayer.setVisibility(View.GONE);
    }

    /**
     * The overlay button covers the content while the panel is open. Tapping it hides the button
     * and posts a close event rather than collapsing the panel directly. onPanelCollapsed then
     * hides it again.
     */
    @Override
    public void onPanelExpanded() {
        btnLayer.setVisibility(View.VISIBLE);
        btnLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnLayer.setVisibility(View.GONE);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FMBus.getInstance().unregister(this);
    }

}
