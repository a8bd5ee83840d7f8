/*
 * Shows the batch-edit list for the programmes passed in its arguments. It uses a
 * SongListBatchOperatePresenter whose view is placed in ll_container. The action bar title depends
 * on whether the lists are user-made, back closes the activity, and the right-hand Done button
 * asks the presenter to sort the list. An overlay button, shown while the player panel is
 * expanded, posts an event to close the sliding panel.
 */
package com.talderex.radio.ui.programme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.presenter.SongListBatchOperatePresenter;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.PanelListener;

import java.util.ArrayList;

public class SongsListBatchOperationFragment extends BaseFragment implements View.OnClickListener, PanelListener {

  private LinearLayout llContainer;
  private TextView tvTitle;
  private TextView tvRight;
  private SongListBatchOperatePresenter presenter;

  private Button btnLayer;

  /**
   * The arguments reuse the activity's BATCH_LIST key and the is_user_make key that the activity
   * read from its intent.
   */
  public static SongsListBatchOperationFragment newInstance(ArrayList<SimpleProgramme> selectSongs, boolean isMake) {
    SongsListBatchOperationFragment fragment = new SongsListBatchOperationFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelableArrayList(SongListBatchOperationActivity.BATCH_LIST, selectSongs);
    bundle.putBoolean("is_user_make",isMake);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_select_songs, null, false);
    llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
    btnLayer = (Button) view.findViewById(R.id.btnLayer);

    initActionBar(view);
    // initPresenter sets tvTitle's text, so initActionBar must run first. The presenter must also
    // exist before its view is added below.
    initPresenter();

    llContainer.addView(presenter.getView());
    return view;
  }

  private void initActionBar(View view) {
    tvTitle = (TextView) view.findViewById(R.id.tv_title);
    tvRight = (TextView) view.findViewById(R.id.tvRight);
    tvRight.setText(R.string.done);
    // The width is changed on the existing params object, so it takes effect at the next layout
    // pass.
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvRight.getLayoutParams();
    lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
    tvRight.setVisibility(View.VISIBLE);
    // Clearing all compound drawables leaves tvRight as plain Done text.
    tvRight.setCompoundDrawables(null, null, null, null);
    RelativeLayout rlBack = (RelativeLayout) view.findViewById(R.id.rl_back_arrow);

    tvTitle.getPaint().setFakeBoldText(true);
    rlBack.setOnClickListener(this);
    tvRight.setOnClickListener(this);
  }

  private void initPresenter() {
    Bundle bundle = getArguments();
    // The argument bundle is read without a null check, so this fragment has to be created through
    // newInstance.
    ArrayList<SimpleProgramme> songsList = bundle.getParcelableArrayList(SongListBatchOperationActivity.BATCH_LIST);
    boolean isMake = bundle.getBoolean("is_user_make");

    presenter = new SongListBatchOperatePresenter(getActivity(), isMake);
    presenter.setData(songsList);

    if (isMake) {
      tvTitle.setText(getString(R.string.my_make_song_list));
    } else {
      tvTitle.setText(getString(R.string.my_fav_song_list));
    }
  }


  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.rl_back_arrow:
        getActivity().finish();
        break;

      case R.id.tvRight:
        // Done triggers sortSongList rather than closing the screen.
        presenter.sortSongList();
        break;
    }
  }

  @Override
  public void onPanelCollapsed() {
    btnLayer.setVisibility(View.GONE);
  }

  @Override
  public void onPanelExpanded() {
    // The overlay's listener is set again on each expansion. Tapping hides the overlay and posts
    // BUS_ID_CLOSE_SLIDING_FRAGMENT.
    btnLayer.setVisibility(View.VISIBLE);
    btnLayer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        btnLayer.setVisibility(View.GONE);
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
      }
    });
  }
}
