/*
 * Screen listing the user's favourite song lists, optionally with its own title bar. Each time its
 * view is created, it discards any earlier FavSongsPresenter, builds a new one and adds that
 * presenter's view to ll_container. It tears down the last presenter when the fragment is
 * destroyed. The back arrow closes the hosting activity.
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
import com.talderex.radio.newview.presenter.FavSongsPresenter;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.PanelListener;

/**
 * Favourite song lists screen that can run with or without its own action bar; the list itself
 * comes from FavSongsPresenter.
 */
public class MyFavListFragment extends BaseFragment implements PanelListener, View.OnClickListener {
    /**
     * Arguments key read in onCreateView: true shows the action bar, false hides it.
     */
    public static final String HAS_ACTIONBAR = "has_actionbar";
    private RelativeLayout rlActionBar;
    private RelativeLayout rlBack;

    private LinearLayout llContainer;
    private FavSongsPresenter favSongsPresenter;

    public static MyFavListFragment newInstance(boolean hasActionbar) {
        Bundle args = new Bundle();
        MyFavListFragment fragment = new MyFavListFragment();
        args.putBoolean(HAS_ACTIONBAR, hasActionbar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_fav_page, null, false);
        llContainer = (LinearLayout) rootView.findViewById(R.id.ll_container);
        rlActionBar = (RelativeLayout) rootView.findViewById(R.id.rlActionBar);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        TextPaint tp = tvTitle.getPaint();
        // The title is made bold through its paint rather than by changing the typeface.
        tp.setFakeBoldText(true);
        tvTitle.setText(R.string.my_fav_song_list);
        rlBack = (RelativeLayout) rootView.findViewById(R.id.rl_back_arrow);
        rlBack.setOnClickListener(this);
        // Without arguments, the action bar keeps whatever visibility the layout gives it.
        if (getArguments() != null) {
            boolean hasAction = getArguments().getBoolean(HAS_ACTIONBAR);
            rlActionBar.setVisibility(hasAction ? View.VISIBLE : View.GONE);
        }
        // The view can be created again while the fragment lives, so the old presenter is torn
        // down before being replaced.
        if (favSongsPresenter != null) favSongsPresenter.onDestroy();
        favSongsPresenter = new FavSongsPresenter(getActivity());
        favSongsPresenter.init();
        llContainer.addView(favSongsPresenter.getView());

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is null if no view was ever created.
        if (favSongsPresenter == null) return;
        favSongsPresenter.onDestroy();
    }

    /**
     * The panel callbacks are required by PanelListener and do nothing here.
     */
    @Override
    public void onPanelCollapsed() {
    }

    @Override
    public void onPanelExpanded() {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_back_arrow) {
            // The back arrow finishes the whole hosting activity rather than just removing this
            // fragment.
            getActivity().finish();
        }
    }
}
