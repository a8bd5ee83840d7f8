/*
 * Shows a professional song list's description by hosting the view from a
 * ProfessionalSongListDescPresenter inside the layout's rl_container. onCreateView builds the
 * presenter, so setProgramme only works after it has run. setVgContainer must come before
 * onCreateView, since the container is read only once, while the presenter is being built.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.newview.presenter.ProfessionalSongListDescPresenter;
import com.talderex.radio.ui.BasePlayFragment;

/**
 * 专业编辑歌单描述fragment
 */
public class ProfessionalSongListDescFragment extends BasePlayFragment {

    private Programme programme;
    private ViewGroup vgContainer;
    private ProfessionalSongListDescPresenter presenter;

    public static ProfessionalSongListDescFragment getInstance() {
        return new ProfessionalSongListDescFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null root means the inflated view is not attached here. The fragment framework
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.container_fragment, null, false);
        RelativeLayout rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
        presenter = new ProfessionalSongListDescPresenter(getContext());
        // Passes whatever vgContainer holds at this moment. A later setVgContainer call does not
        // reach the presenter.
        presenter.setContainer(vgContainer);
        rlContainer.addView(presenter.getView());
        return view;
    }

    /**
     * Uses presenter, which is null until onCreateView runs. init must follow setProgramme so the
     * presenter shows this programme rather than an earlier one or null.
     */
    public void setProgramme(Programme programme) {
        presenter.setProgramme(programme);
        presenter.init();
    }

    public void setVgContainer(ViewGroup vgContainer) {
        this.vgContainer = vgContainer;
    }
}
