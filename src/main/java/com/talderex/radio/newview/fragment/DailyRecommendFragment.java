/*
 * Hosts a DailyRecommendPresenter view and asks it to send its event message whenever the fragment
 * resumes. The presenter is built and initialised in onCreateView and released in onDestroy before
 * the base class tears down.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.DailyRecommendPresenter;

public class DailyRecommendFragment extends Fragment {

    private DailyRecommendPresenter dailyRecommendPresenter;

    public static DailyRecommendFragment newInstance() {
        Bundle args = new Bundle();
        DailyRecommendFragment fragment = new DailyRecommendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_daily_recommend, container, false);
        ViewGroup rlContainer = (ViewGroup) itemView.findViewById(R.id.rl_container);
        dailyRecommendPresenter = new DailyRecommendPresenter(getActivity());
        dailyRecommendPresenter.init();
        rlContainer.addView(dailyRecommendPresenter.getView());
        return itemView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so each return to this screen sends the
        // message again.
        sendEventMsg();
    }

    @Override
    public void onDestroy() {
        if (dailyRecommendPresenter != null) {
            dailyRecommendPresenter.onDestroy();
        }
        super.onDestroy();
    }

    public void sendEventMsg() {
        // Public, so it can be reached before onCreateView has built the presenter, and then
        // nothing is sent.
        if (dailyRecommendPresenter == null) {
            return;
        }
        dailyRecommendPresenter.sendEventMsg();
    }
}
