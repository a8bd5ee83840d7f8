/*
 * Hosts the nickname-editing screen: it sets up an action bar with a back arrow and a confirm
 * button. It creates an EditNickNamePresenter seeded with the account's current user name and adds
 * the presenter's view to ll_container. The presenter calls onTextChanged to enable or disable
 * confirm. An accepted confirm tap, at most one per 1500 ms, calls fetchData on the presenter, and
 * back finishes the host activity.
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

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.EditNickNamePresenter;
import com.talderex.radio.ui.BaseFragment;

public class EditNickNameFragment extends BaseFragment implements View.OnClickListener,
        EditNickNamePresenter.TextEditedListener {

    /**
     * Minimum milliseconds between two accepted confirm taps.
     */
    private static final int FAST_CLICK_DELAY_TIME = 1500;
    /**
     * Time of the last accepted confirm tap; its starting value of 0 lets the first tap through.
     */
    private long lastClickTime;
    private TextView tvTitle;
    private RelativeLayout rlBack;
    private TextView tvRight;
    private EditNickNamePresenter editNickNamePresenter;

    public static EditNickNameFragment newInstance() {
        return new EditNickNameFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as EditUserInfoFragment, but this screen also relies on the tvRight
        // view inside it.
        View rootView = inflater.inflate(R.layout.fragment_edit_user_info, null, false);
        LinearLayout llContainer = (LinearLayout) rootView.findViewById(R.id.ll_container);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        rlBack = (RelativeLayout) rootView.findViewById(R.id.rl_back_arrow);
        tvRight = (TextView) rootView.findViewById(R.id.tvRight);
        // initActionBar needs tvTitle, tvRight and rlBack, so it runs after the lookups.
        initActionBar();
        editNickNamePresenter = new EditNickNamePresenter(getActivity());
        editNickNamePresenter.init();
        editNickNamePresenter.setTextEditedListener(this);
        String userName = FMApp.getFMApp().getAccountManager().getUserName();
        editNickNamePresenter.setData(userName);
        llContainer.addView(editNickNamePresenter.getView());
        return rootView;
    }

    /**
     * Confirm starts disabled in second_text_color; onTextChanged later switches it between that
     * color and color_large_title.
     */
    private void initActionBar() {
        TextPaint tp = tvTitle.getPaint();
        tp.setFakeBoldText(true);
        tvTitle.setText(R.string.update_nickname);
        tvRight.setText(R.string.ok);
        // The cast requires tvRight to sit in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvRight.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setEnabled(false);
        tvRight.setTextColor(getResources().getColor(R.color.second_text_color));
        tvRight.setOnClickListener(this);
        rlBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back_arrow:
                getActivity().finish();
                break;
            case R.id.tvRight:
                // Drops taps within 1500 ms of the last accepted one. E.g. with an accepted tap at
                // t=5000, a tap at 6000 (gap 1000) is ignored and one at 6600 passes.
                if (throttleFirst()) {
                    return;
                }
                editNickNamePresenter.fetchData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextChanged(boolean changed) {
        tvRight.setEnabled(changed);
        tvRight.setTextColor(changed ? getResources().getColor(R.color.color_large_title)
                : getResources().getColor(R.color.second_text_color));
    }

    /**
     * Returns true to skip the tap; only taps that pass move lastClickTime forward.
     */
    private boolean throttleFirst() {
        long l = System.currentTimeMillis() - lastClickTime;
        if (l < FAST_CLICK_DELAY_TIME) return true;
        lastClickTime = System.currentTimeMillis();
        return false;
    }
}
