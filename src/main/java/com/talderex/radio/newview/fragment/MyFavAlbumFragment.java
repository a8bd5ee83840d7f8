/*
 * Shows the favourite-albums list from a FavAlbumsPresenter, under an action bar that the
 * has_actionbar argument shows or hides. newInstance stores that flag; without arguments the
 * action bar keeps the visibility set in the layout. Each onResume records a My_record_view
 * statistics event, and onDestroy releases the presenter. Both PanelListener callbacks are empty.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.FavAlbumsPresenter;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.StaticsUtils;

public class MyFavAlbumFragment extends BaseFragment implements  PanelListener, View.OnClickListener {
    /**
     * Argument key read in onCreateView to decide whether the action bar is shown.
     */
    public static final String HAS_ACTIONBAR = "has_actionbar";
    private RelativeLayout rlActionBar;
    private RelativeLayout rlBack;

    private LinearLayout llContainer;
    private FavAlbumsPresenter favAlbumsPresenter;


    /**
     * true shows the action bar; false sets it GONE so it takes no space.
     */
    public static MyFavAlbumFragment newInstance(boolean hasActionbar) {
        Bundle args = new Bundle();
        MyFavAlbumFragment fragment = new MyFavAlbumFragment();
        args.putBoolean(HAS_ACTIONBAR, hasActionbar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_fav_page, null, false);
        llContainer = (LinearLayout) rootView.findViewById(R.id.ll_container);
        rlActionBar = (RelativeLayout) rootView.findViewById(R.id.rlActionBar);
        TextView tvTitle =(TextView) rootView.findViewById(R.id.tv_title);
        TextPaint tp = tvTitle.getPaint();
        tp.setFakeBoldText(true);
        tvTitle.setText(R.string.my_fav_album);
        rlBack = (RelativeLayout) rootView.findViewById(R.id.rl_back_arrow);
        rlBack.setOnClickListener(this);
        // A fragment created without arguments skips this block and keeps the action bar's
        // visibility from the layout XML.
        if(getArguments() != null) {
            boolean hasAction = getArguments().getBoolean(HAS_ACTIONBAR);
            if(hasAction) {
                rlActionBar.setVisibility(View.VISIBLE);
            } else {
                rlActionBar.setVisibility(View.GONE);
            }
        }
        favAlbumsPresenter = new FavAlbumsPresenter(getActivity());
        favAlbumsPresenter.init();
        llContainer.addView(favAlbumsPresenter.getView());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recorded on every resume, so each return to this screen counts again.
        StaticsUtils.recordEvent(getContext(), "My_record_view");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreateView never ran, in which case there is nothing to release.
        if(favAlbumsPresenter == null)return;
        favAlbumsPresenter.onDestroy();
    }

    /**
     * Panel state changes do not affect this screen.
     */
    @Override
    public void onPanelCollapsed() {
    }

    @Override
    public void onPanelExpanded() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back_arrow:
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
