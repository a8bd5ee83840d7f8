/*
 * Bridges a Programme to a ProfessionalSongListDescView. The constructor creates the view,
 * setProgramme stores the programme, and init pushes it to the view. The container is forwarded
 * straight to the view.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.ViewGroup;

import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.newview.view.ProfessionalSongListDescView;

/**
 * 专业编辑歌单描述presenter
 */
public class ProfessionalSongListDescPresenter extends BasePresenter<Programme> {

    private Programme programme;

    public ProfessionalSongListDescPresenter(Context mContext) {
        super(mContext);
        mView = new ProfessionalSongListDescView(mContext);
    }

    /**
     * Sends the stored programme to the view. Call setProgramme first: otherwise null is passed
     * and the view's read of detailedIntro throws.
     */
    @Override
    public void init() {
        setData(programme);
    }

    @Override
    public void setData(Programme programme) {
        mView.setData(programme);
    }

    public void setProgramme(Programme programme) {
        this.programme = programme;
    }

    @Override
    public void showNoData() {

    }

    /**
     * The cast holds because the constructor always assigns a ProfessionalSongListDescView to
     * mView.
     */
    public void setContainer(ViewGroup container) {
        ((ProfessionalSongListDescView)mView).setContainer(container);
    }

    @Override
    public void updatePlayState(int state) {

    }
}
