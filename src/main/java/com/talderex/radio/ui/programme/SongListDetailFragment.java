/*
 * Shows the detail page of one song list. The page body is the view of a SongListDetailPresenter,
 * added into ll_container, while this fragment supplies the action bar, the more-options menu and
 * the forwarding of bus and playback events to the presenter. The programme travels in the
 * arguments as Gson JSON and is parsed back in initPresenter, then wrapped in a Programme for the
 * presenter. The fragment registers with FMBus in onCreateView and unregisters in onDestroy. In
 * between, it refetches or patches the presenter's data when songs are added, deleted, downloaded
 * or liked, or when the list is edited. Deleting the whole list goes through a confirm dialog
 * whose answer returns through onDialogResult.
 */
package com.talderex.radio.ui.programme;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.newview.presenter.SongListDetailPresenter;
import com.talderex.radio.newview.view.SongListDetailView;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.view.bottomdialog.AlertBtnOnClickListener;
import com.talderex.radio.view.bottomdialog.AlertDialogBtn;
import com.talderex.radio.view.bottomdialog.AlertDialogBtnStyle;
import com.talderex.radio.view.bottomdialog.AlertDialogButtonLine;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SongListDetailFragment extends BasePlayFragment implements View.OnClickListener, PanelListener, SongListDetailView.TitleChangeListener, DialogResultListener {

  private LinearLayout llContainer;
  private RelativeLayout rlActionBar;
  private RelativeLayout rlBack;
  private TextView tvTitle;
  /**
   * Bound to the view with id tvShare. For user-made lists it opens the more-options menu.
   */
  private TextView tvRight;
  /**
   * Bound to the view with id tvOffline. It triggers the presenter's share action.
   */
  private TextView tvShare;

  private SongListDetailPresenter songListPresenter;
  private Button btnLayer;

  /**
   * Request code that ties the delete confirm dialog to onDialogResult.
   */
  private static final int REQUEST_DELETE_SONG_LIST = 1;
  /**
   * The options menu currently shown. Each of its buttons dismisses it and clears this field
   * before acting.
   */
  private AlertDialogButtonLine mDialog;
  private int songsCount;

  public static SongListDetailFragment newInstance(
    int type, boolean fromSearch, SimpleProgramme programme, int from) {
    Bundle bundle = new Bundle();
    SongListDetailFragment fragment = new SongListDetailFragment();
    bundle.putInt("type", type);
    // The programme is stored as JSON text, so initPresenter must parse it back with the same
    // SimpleProgramme class.
    bundle.putString("programme", new Gson().toJson(programme));
    bundle.putBoolean("from_search", fromSearch);
    bundle.putInt("from", from);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    // Inflated without a parent, so the root's layout_* attributes are not resolved against
    // container.
    View view = inflater.inflate(R.layout.fragment_song_list_detail, null, false);
    llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
    btnLayer = (Button) view.findViewById(R.id.btnLayer);

    // Order matters here. initPresenter adds to the llContainer found above and creates the
    // presenter, and initActionBarRight then asks that presenter whether the list is user-made.
    initActionBar(view);
    initPresenter();
    initActionBarRight();

    FMBus.getInstance().register(this);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  private void initPresenter() {

    Bundle bundle = getArguments();
    // Without arguments or a programme string, no presenter is built. The playback callbacks and
    // onDestroy below check for that null.
    if (bundle == null) {
      return;
    }
    int type = bundle.getInt("type");
    boolean fromSearch = bundle.getBoolean("from_search", false);
    // from defaults to -1 when absent, and type defaults to 0.
    int from = bundle.getInt("from", -1);
    String programmeString = bundle.getString("programme");
    if (TextUtils.isEmpty(programmeString)) {
      return;
    }

    SimpleProgramme sp = new Gson().fromJson(programmeString, SimpleProgramme.class);
    Programme programme = new Programme(sp);

    songListPresenter = new SongListDetailPresenter(getActivity(), activityListener, type, fromSearch, from);
    songListPresenter.init();
    songListPresenter.setData(programme);
    songListPresenter.setTitleChangeListener(this);
    llContainer.addView(songListPresenter.getView());
  }

  private void initActionBar(View view) {
    rlActionBar = (RelativeLayout) view.findViewById(R.id.action_bar);
    tvTitle = (TextView) view.findViewById(R.id.tvTitle);
    rlBack = (RelativeLayout) view.findViewById(R.id.rl_back_arrow);
    tvRight = (TextView) view.findViewById(R.id.tvShare);
    tvShare = (TextView) view.findViewById(R.id.tvOffline);

    tvTitle.getPaint().setFakeBoldText(true);
    rlActionBar.setOnClickListener(this);
    rlBack.setOnClickListener(this);
  }

  private void initActionBarRight() {
    tvShare.setOnClickListener(this);
    // The share icon is drawn to the right of the text of the view bound to tvOffline.
    tvShare.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_share_sel, 0);
    if (songListPresenter.isUserMake()) {
      tvRight.setOnClickListener(this);
      tvRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.action_bar_more, 0);
      tvRight.setVisibility(View.VISIBLE);
    } else {
      // Lists that are not user-made hide the menu view and drop the share view's padding.
      tvRight.setVisibility(View.GONE);
      tvShare.setPadding(0, 0, 0, 0);
    }
  }

  /**
   * Called for FMBus events while the fragment is registered. Song additions, deletions and batch
   * red-heart changes refetch the whole list; a finished download only refreshes the download
   * state.
   */
  public void onEventMainThread(FMBus.BusEvent event) {
    switch (event.eventId) {
      case FMBus.BUS_ID_ADD_SONGS_TO_LIST:
      case FMBus.BUS_ID_DELETE_SONGS_FROM_LIST:
      case FMBus.BUS_ID_BATCH_ADD_RED_HEART:
        songListPresenter.fetchData();
        break;

      case FMBus.BUS_ID_SONG_DOWNLOAD_COMPLETED:
        songListPresenter.updateDownloadState();
        break;

      case FMBus.BUS_ID_EDIT_SONG_LIST:
        // An edit event carries the new ProgrammeCreation. The header is rebuilt from it, and the
        // presenter is asked to send an update event for the edited list.
        ProgrammeCreations.ProgrammeCreation pc = event.data.getParcelable("programmeCreation");
        if (pc == null) {
          // An edit event without a programmeCreation is ignored.
          return;
        }
        Programme programme = new Programme(pc);
        songListPresenter.updateHeaderUI(programme);
        songListPresenter.sendUpdateMakeSongListItemEvent(programme);
        break;
      case FMBus.BUS_ID_SINGLE_SONG_RED_HEART_CHANGED:
        Bundle data = event.data;
        if (data != null) {
          // A single like toggle is patched in place by song id instead of refetching the list. A
          // missing data bundle is ignored.
          songListPresenter.changeRedHeart(data.getString("song_id"), data.getBoolean("like"));
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tvOffline:
        songListPresenter.onShareButtonButtonClicked();
        break;
      case R.id.action_bar:
        // Tapping the action bar scrolls the list back to the top.
        songListPresenter.scrollToTop();
        break;

      case R.id.rl_back_arrow:
        getActivity().finish();
        break;

      case R.id.tvShare:
        showDialog();
        break;

      default:
        break;
    }
  }

  @Override
  public void onPanelCollapsed() {
    btnLayer.setVisibility(View.GONE);
  }

  @Override
  public void onPanelExpanded() {
    // The overlay button appears while the player panel is expanded. Tapping it hides the button
    // and posts an event to close the sliding panel. Its listener is set again on each expansion.
    btnLayer.setVisibility(View.VISIBLE);
    btnLayer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        btnLayer.setVisibility(View.GONE);
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
      }
    });
  }

  @Override
  public void updateMeta(String title, String artistName, String cover, boolean shared, boolean isPlaying) {

    if (songListPresenter == null) {
      return;
    }
    songListPresenter.updateMeta(title, artistName, cover, shared, isPlaying);
  }

  @Override
  public void updateState(boolean isPlaying) {
    if (songListPresenter == null) {
      return;
    }
    songListPresenter.updateState(isPlaying);
  }

  @Override
  public void updateServiceConnected() {
    if (songListPresenter == null) {
      return;
    }
    songListPresenter.updateServiceConnected();
  }

  @Override
  public void updateServiceDisconnected() {
    if (songListPresenter == null) {
      return;
    }
    songListPresenter.updateServiceDisconnected();
  }

  /**
   * --------------------ItemMoreDialogButton----------------------
   */
  private void showDialog() {
    ArrayList<AlertDialogBtn> btnList = new ArrayList<AlertDialogBtn>();
    // Only user-made lists get the add, edit and delete buttons. Otherwise the dialog opens with
    // an empty button list.
    if (songListPresenter.isUserMake()) {
      addAddSongBtn(btnList);
      addEditSongBtn(btnList);
      addDelSongBtn(btnList);
    }

    mDialog = new AlertDialogButtonLine(getActivity(), btnList, null, Boolean.TRUE);
    mDialog.show();
  }

  private void addDelSongBtn(List<AlertDialogBtn> btnList) {
    btnList.add(
      new AlertDialogBtn(
        getActivity().getResources().getString(R.string.delete_song_list),
        AlertDialogBtnStyle.NORMAL,
        new AlertBtnOnClickListener() {
          @Override
          public void onclick() {
            // The menu closes before the confirm dialog opens. Because of setListener, the confirm
            // dialog's answer arrives in onDialogResult under REQUEST_DELETE_SONG_LIST.
            mDialog.dismiss();
            mDialog = null;
            new AlertDialogFragment.Builder(getActivity()).
              setRequestCode(REQUEST_DELETE_SONG_LIST).
              setMessage(R.string.dialog_delete_song_list).
              setHasCancelOk(true).
              setShowTitle(false).
              setCancel(R.string.delete_cancel).
              setOk(R.string.delete_comfirm).
              setCancelable(false).
              setListener(SongListDetailFragment.this).
              create().
              show(getActivity());
          }
        }
      )
    );
  }

  private void addEditSongBtn(List<AlertDialogBtn> btnList) {
    btnList.add(
      new AlertDialogBtn(
        getActivity().getResources().getString(R.string.edit_song_list),
        AlertDialogBtnStyle.NORMAL,
        new AlertBtnOnClickListener() {
          @Override
          public void onclick() {
            // Like the other menu buttons, this one dismisses the dialog and clears mDialog before
            // calling the presenter, so the next showDialog builds a fresh dialog.
            mDialog.dismiss();
            mDialog = null;
            songListPresenter.goEditSongList();
          }
        }
      )
    );
  }

  private void addAddSongBtn(List<AlertDialogBtn> btnList) {
    btnList.add(
      new AlertDialogBtn(
        getActivity().getResources().getString(R.string.add_song),
        AlertDialogBtnStyle.NORMAL,
        new AlertBtnOnClickListener() {
          @Override
          public void onclick() {
            mDialog.dismiss();
            mDialog = null;
            songListPresenter.goAddSongToSongList();
          }
        }
      )
    );
  }

  private void addOperationBtn(List<AlertDialogBtn> btnList) {
    btnList.add(
      new AlertDialogBtn(
        getActivity().getResources().getString(R.string.batch_operation),
        AlertDialogBtnStyle.NORMAL,
        new AlertBtnOnClickListener() {
          @Override
          public void onclick() {
            mDialog.dismiss();
            mDialog = null;
            songListPresenter.goBatchOperationSongList();
          }
        }
      )
    );
  }

  @Override
  public void onDialogResult(int requestCode, int resultCode, Bundle data) {
    // Only the delete request with result code -1, the value of Activity.RESULT_OK, deletes the
    // list. Any other result leaves it alone.
    if (requestCode == REQUEST_DELETE_SONG_LIST && resultCode == -1) {
      songListPresenter.deleteSongList();
    }
  }

  @Override
  public void onTitleChanged(String title) {
    tvTitle.setText(title);
  }

  @Override
  public void onTitleVisibilityChanged(int visibility) {
    // The visibility is written only when it changes.
    if (visibility != tvTitle.getVisibility()) {
      tvTitle.setVisibility(visibility);
    }
  }

  /**
   * The count is stored, and the share view (tvOffline) is shown only while the list has songs.
   */
  @Override
  public void onSongsCountChanged(int songsCount) {
    this.songsCount = songsCount;
    tvShare.setVisibility(songsCount > 0 ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregistering pairs with the register call in onCreateView, so bus events stop reaching this
    // fragment once it is destroyed.
    FMBus.getInstance().unregister(this);
    // Missing arguments leave the presenter null; see initPresenter.
    if (songListPresenter != null) {
      songListPresenter.onDestroy();
    }
  }

}
