/*
 * Shows one editor's home page: it reads the editor_id argument, builds an EditorHomePresenter for
 * that id and adds the presenter's view into rlContainer.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.EditorHomePresenter;
import com.talderex.radio.ui.BasePlayFragment;

public class EditorHomeFragment extends BasePlayFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_editor_home, null, false);
        // Arguments must be set: a missing Bundle throws here, while a missing key passes null to
        // the presenter.
        String editorId = getArguments().getString("editor_id");
        ViewGroup rlContainer = (ViewGroup) view.findViewById(R.id.rlContainer);
        EditorHomePresenter presenter = new EditorHomePresenter(getContext(), editorId);
        presenter.init();
        rlContainer.addView(presenter.getView());

        return view;
    }

}
