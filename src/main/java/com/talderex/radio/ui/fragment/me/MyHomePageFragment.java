/*
 * Shows the view built by MyHomePagePresenter inside this fragment's layout and passes FMBus
 * events on to that presenter. onCreateView creates and initialises the presenter, hooks it to
 * MeActivity's activity results, adds its view and only then registers with the bus. onDestroy
 * unregisters from the bus and destroys the presenter. Each event carries its payload in a Bundle
 * under fixed string keys.
 */
package com.talderex.radio.ui.fragment.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.activity.MeActivity;
import com.talderex.radio.newview.presenter.MyHomePagePresenter;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.FMBus;
import com.google.gson.Gson;

public class MyHomePageFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout llContainer;
    private MyHomePagePresenter homePagePresenter;

    public static MyHomePageFragment newInstance() {
        return new MyHomePageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_make_fav_song_list, null, false);
        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        homePagePresenter = new MyHomePagePresenter(getActivity());
        homePagePresenter.init();
        // Activity results reach the presenter only when the host is a MeActivity; other hosts
        // never forward them.
        if (getActivity() instanceof MeActivity) {
            ((MeActivity) getActivity()).setOnActivityResultListener(homePagePresenter);
        }
        llContainer.addView(homePagePresenter.getView());
        FMBus.getInstance().register(this);
        return view;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
        case FMBus.BUS_ID_UPDATE_MAKE_SONG_List_ITEM:
            // The programme arrives as a JSON string and is rebuilt with Gson into a
            // SimpleProgramme before the matching item is updated.
            String programmeJson = event.data.getString("key_bundle_programme");
            SimpleProgramme programme = new Gson().fromJson(programmeJson, SimpleProgramme.class);
            homePagePresenter.updateMakeSongListItem(programme);
            break;
        case FMBus.BUS_ID_DELETE_SONG_FROM_LIST:
            int programmeId = event.data.getInt("key_bundle_programme_id");
            int count = event.data.getInt("key_bundle_count");
            homePagePresenter.updateMakeSongListItemCount(programmeId, count);
            break;
        case FMBus.BUS_ID_DELETE_SONG_LIST:
            int programmeId1 = event.data.getInt("key_bundle_programme_id");
            homePagePresenter.deleteMakeSongListItem(programmeId1);
            break;
        // An account switch first drops the presenter's data and then redraws its header.
        case FMBus.BUS_ID_ACCOUNT_CHANGE:
            homePagePresenter.clearData();
            homePagePresenter.changeHeaderUI();
            break;
        case FMBus.BUS_ID_MAKE_SONG_LIST:
        // Both the list-made and list-sorted events reload the data; the fall-through into default
        // only breaks.
        case FMBus.BUS_ID_MAKE_SONG_LIST_SORTED:
            homePagePresenter.refreshData();
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back-arrow id finishes the host activity; clicks on any other view are ignored.
        if (v.getId() == R.id.rl_back_arrow) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FMBus.getInstance().unregister(this);
        // The null check covers the case where onCreateView never ran, so no presenter was
        // created.
        if (homePagePresenter != null) {
            homePagePresenter.onDestroy();
        }
    }
}
