/*
 * Shows a programme's detailed introduction in a text view that sits inside a
 * ProfessionalDescScrollView. findView binds both widgets from view_professional_song_list_desc.
 * setContainer hands an outer ViewGroup to the scroll view.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.view.slidingup.ProfessionalDescScrollView;

/**
 * 专业编辑歌单描述view
 */

public class ProfessionalSongListDescView extends BaseView<Programme> {

    private TextView tvDesc;
    private ProfessionalDescScrollView customScrollView;

    public ProfessionalSongListDescView(Context mContext) {
        super(mContext);
    }

    @Override
    protected void findView(View view) {
        // The IDs tv_desc and csv_desc must exist in the layout returned by getLayoutId, or these
        // fields stay null.
        tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        customScrollView = (ProfessionalDescScrollView) view.findViewById(R.id.csv_desc);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_professional_song_list_desc;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void setData(Programme programme) {
        // A null programme throws here. A null detailedIntro just leaves the text empty, because
        // TextView treats null text as empty.
        tvDesc.setText(programme.detailedIntro);
    }

    @Override
    public void showNoData() {

    }

    @Override
    public void loading() {

    }

    /**
     * customScrollView is null until findView has run, so this call needs the view to be inflated
     * first.
     */
    public void setContainer(ViewGroup container) {
        customScrollView.setVgContainer(container);
    }
}
