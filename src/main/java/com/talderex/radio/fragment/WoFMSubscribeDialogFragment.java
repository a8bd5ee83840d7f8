/*
 * Shows one confirmation dialog whose buttons depend on DisplayType. SUBSCRIBE uses a single
 * confirm button and text with the manager's phone number; UNSUBSCRIBE and GUIDE hide that button
 * and show the guide layout's cancel and use buttons. A click on any wired button calls the
 * listener, confirmSuccess for confirm or use and confirmFault for cancel, then dismisses. Every
 * dismissal calls showGuideSuccess and, while attached, sends service command 16. The type
 * survives re-creation through saved state.
 */
package com.talderex.radio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.service.RadioService;

/**
 * Confirmation dialog whose buttons depend on DisplayType; results go to the listener passed to
 * the constructor, or given again by the host when the system re-creates the dialog.
 */
public class WoFMSubscribeDialogFragment extends DialogFragment {
  private static final String TAG = WoFMSubscribeDialogFragment.class.getSimpleName();

  /**
   * Receives the result of a button click before the dialog is dismissed.
   */
  public interface WoFMSubscribeDialogListener {
    /**
     * 界面的下一步操作交给实现类阐述
     */
    public void confirmSuccess();

    public void confirmFault();
  }

  /**
   * 界面显示类型
   */
  public static enum DisplayType {

    /**
     * 订购
     */
    SUBSCRIBE(1),
    /**
     * 退订
     */
    UNSUBSCRIBE(2),
    /**
     * 引导
     */
    GUIDE(3);

    /**
     * Numeric value of each type, 1 to 3; type() returns it.
     */
    private int type;

    DisplayType(int type) {
      this.type = type;
    }

    public int type() {
      return this.type;
    }
  }

  private DisplayType mDisplayType;
  /**
   * Not saved with the instance state, so it is null after re-creation until the host sets it
   * again.
   */
  private WoFMSubscribeDialogListener mDialogLisener;
  /**
   * Set in onCreateDialog and used by initView and onDismiss, so both depend on the dialog having
   * been created.
   */
  FmApp mFmApp;

  private Button mSubscribeBtn;
  private Button mUnsubscribeBtn;

  /**
   * 构造函数
   *
   * @param type displayType
   * @param lisener 按钮结果的回调
   */
  public WoFMSubscribeDialogFragment (
    DisplayType type, WoFMSubscribeDialogListener lisener) {
    mDisplayType = type;
    mDialogLisener = lisener;
  }

  /**
   * The system re-creates a shown dialog with this; onCreate restores its type, and its host gives
   * the listener again through setDialogListener.
   */
  public WoFMSubscribeDialogFragment() {
  }

  public void setDialogListener(WoFMSubscribeDialogListener lisener) {
    mDialogLisener = lisener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      // Enums are Serializable, so the type is restored as the same constant that
      // onSaveInstanceState stored.
      mDisplayType = (DisplayType) savedInstanceState.getSerializable("display_type");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("display_type", mDisplayType);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The cast requires the application object to be an FmApp.
    mFmApp = (FmApp)getActivity().getApplicationContext();

    View contentView = LayoutInflater.from(getActivity())
      .inflate(R.layout.act_wofm_dialog, null);
    initView(contentView);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Cancelling by back or outside touch calls no listener method, but onDismiss still runs.
    builder.setCancelable(true);
    builder.setView(contentView);
    return builder.create();
  }

  /**
   * 初始化视图
   *
   * @param contentView 对话框的根视图
   */
  private void initView(View contentView) {
    // The title and the confirm button's listener are set for every type; a null type leaves the
    // rest as the layout defines it.
    Button confirmBtn = (Button) contentView.findViewById(R.id.wofm_dialog_confirm_btn);
    TextView titleTv = (TextView) contentView.findViewById(R.id.wofm_dialog_title_tv);
    TextView contentTv = (TextView) contentView.findViewById(R.id.wofm_dialog_content_tv);
    titleTv.setText(getString(R.string.setting_wofm));
    confirmBtn.setOnClickListener(mViewOnClickListener);

    if (mDisplayType == DisplayType.SUBSCRIBE) {
      confirmBtn.setText(getActivity().getString(R.string.wofm_confirm_subscribe));
      // The subscribe text is formatted with the manager's phone number; the unsubscribe text
      // below does the same.
      contentTv.setText(String.format(getActivity().getString(
                                        R.string.wofm_confirm_subscribe_tips), mFmApp.getWoFMManager().getPhoneNumber()));

    } else if (mDisplayType == DisplayType.UNSUBSCRIBE) {
      // Unsubscribe swaps the single confirm button for the guide layout's cancel and use pair;
      // here the use button confirms the unsubscribe.
      confirmBtn.setVisibility(View.GONE);
      Button cancelBtn = (Button) contentView.findViewById(R.id.wofm_dialog_cancel_btn);
      Button confirmUnsubscribeBtn = (Button) contentView.findViewById(R.id.wofm_dialog_confirm_use_btn);

      ((View)contentView.findViewById(R.id.wofm_dialog_guide_lay)).setVisibility(View.VISIBLE);
      cancelBtn.setText(getString(R.string.cancel_button));
      confirmUnsubscribeBtn.setText(getActivity().getString(R.string.wofm_confirm_unsubscribe));

      cancelBtn.setOnClickListener(mViewOnClickListener);
      confirmUnsubscribeBtn.setOnClickListener(mViewOnClickListener);

      contentTv.setText(String.format(getActivity().getString(
                                        R.string.wofm_confirm_unsubscribe_tips), mFmApp.getWoFMManager().getPhoneNumber()));

    } else if (mDisplayType == DisplayType.GUIDE) {
      // The guide type shows the same button pair as unsubscribe, but keeps the use button's
      // layout text and shows fixed tips.
      confirmBtn.setVisibility(View.GONE);
      contentTv.setText(getString(R.string.wofm_confirm_guide_tips));
      ((View)contentView.findViewById(R.id.wofm_dialog_guide_lay)).setVisibility(View.VISIBLE);

      Button cancelBtn = (Button) contentView.findViewById(R.id.wofm_dialog_cancel_btn);
      Button useBtn = (Button) contentView.findViewById(R.id.wofm_dialog_confirm_use_btn);

      cancelBtn.setOnClickListener(mViewOnClickListener);
      useBtn.setOnClickListener(mViewOnClickListener);
    }
  }

  private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Cancel reports confirmFault, while confirm and use both report confirmSuccess.
      switch (v.getId()) {
        case R.id.wofm_dialog_confirm_btn:
          mDialogLisener.confirmSuccess();
          break;
        case R.id.wofm_dialog_cancel_btn:
          mDialogLisener.confirmFault();
          break;
        case R.id.wofm_dialog_confirm_use_btn:
          mDialogLisener.confirmSuccess();
        default:
          break;
      }
      // Dismisses after every click, which leads to onDismiss.
      dismiss();
    }
  };

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Runs on every dismissal, whatever the type or button, including a cancel.
    mFmApp.getWoFMManager().showGuideSuccess();
    if (getActivity() != null) {
      // Sent only while attached, since sendCommand needs the activity.
      RadioService.sendCommand(getActivity(), 16);
    }
  }
}
