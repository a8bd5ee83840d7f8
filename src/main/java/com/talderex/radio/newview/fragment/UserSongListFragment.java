/*
 * Shows a user's song list. onCreateView reads a title and a user id from the fragment's arguments
 * under key_text_title and key_user_id, passes them with the context to a UserSongListPresenter,
 * initializes it and adds its view to ll_container. onDestroy tears the presenter down before the
 * base class's onDestroy.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.UserSongListPresenter;
import com.talderex.radio.ui.BaseFragment;

public class UserSongListFragment extends BaseFragment {

    private LinearLayout llContainer;
    private UserSongListPresenter presenter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_song_page, container, false);

        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        Bundle bundle = getArguments();

        // getString gives null for a missing key, so an absent title or user id reaches the
        // presenter as null.
        String title = bundle.getString("key_text_title");
        String userId = bundle.getString("key_user_id");

        presenter = new UserSongListPresenter(getContext(),title,userId);
        presenter.init();
        llContainer.addView(presenter.getView());

        return view;
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }
}
