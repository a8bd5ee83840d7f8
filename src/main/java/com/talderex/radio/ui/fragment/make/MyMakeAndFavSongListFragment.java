/*
 * Shows the user's made and favourited song lists by placing a MyMakeAndFavSongListPresenter's
 * view in a container and refreshing it from bus events. onCreateView builds and initialises the
 * presenter, hands it to a MeActivity host for activity results, adds its view, and only then
 * registers on FMBus; onDestroy unregisters. Create, edit and delete song-list events all trigger
 * refreshData, while an account change refreshes when a user is logged in and clears the list
 * otherwise.
 */
package com.talderex.radio.ui.fragment.make;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.newview.activity.MeActivity;
import com.talderex.radio.newview.presenter.MyMakeAndFavSongListPresenter;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.FMBus;

public class MyMakeAndFavSongListFragment extends BaseFragment implements View.OnClickListener {

    private MyMakeAndFavSongListPresenter programmePresenter;
    private LinearLayout llContainer;

    public MyMakeAndFavSongListFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_make_fav_song_list, null, false);
        llContainer = (LinearLayout) mView.findViewById(R.id.ll_container);
        programmePresenter = new MyMakeAndFavSongListPresenter(getActivity());
        // The presenter is initialised before its view is read and added to the container.
        programmePresenter.init();
        // Only a MeActivity host forwards activity results to the presenter; under any other host
        // the presenter receives none.
        if (getActivity() instanceof MeActivity) {
            ((MeActivity) getActivity()).setOnActivityResultListener(programmePresenter);
        }
        llContainer.addView(programmePresenter.getView());

        // Registration comes after the presenter is assigned, so a handled event never finds it
        // null.
        FMBus.getInstance().register(this);

        return mView;
    }

    /**
     * Relies on onCreateView having run, since that is where the presenter is assigned.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        if (event.eventId == FMBus.BUS_ID_MAKE_SONG_LIST) {
            programmePresenter.refreshData();
        } else if (event.eventId == FMBus.BUS_ID_EDIT_SONG_LIST) {
            programmePresenter.refreshData();
        } else if (event.eventId == FMBus.BUS_ID_DELETE_SONG_LIST) {
            programmePresenter.refreshData();
        } else if (event.eventId == FMBus.BUS_ID_ACCOUNT_CHANGE) {
            // After an account change, a logged-in user gets a fresh load and a logged-out user
            // gets an emptied list rather than the previous account's songs.
            if (FMApp.getFMApp().getAccountManager().isLogin()) {
                programmePresenter.refreshData();
            } else {
                programmePresenter.clearData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.rl_back_arrow:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        FMBus.getInstance().unregister(this);
    }
}
