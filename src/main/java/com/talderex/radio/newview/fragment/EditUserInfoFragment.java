/*
 * Shows the user-info editing screen with a bold title and a back arrow, and leaves the body to an
 * EditUserInfoPresenter seeded with the account's stored user info. Unlike the nickname and avatar
 * screens it sets up no confirm button. It releases the presenter from onDestroy.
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
import com.talderex.radio.newview.presenter.EditUserInfoPresenter;
import com.talderex.radio.ui.BaseFragment;

public class EditUserInfoFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout llContainer;
    private TextView tvTitle;
    private RelativeLayout rlBack;
    private EditUserInfoPresenter editUserInfoPresenter;

    public static EditUserInfoFragment newInstance() {
        return new EditUserInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same layout as the nickname screen; only the title and back arrow of its action bar are
        // wired here.
        View rootView = inflater.inflate(R.layout.fragment_edit_user_info, null, false);
        llContainer = (LinearLayout) rootView.findViewById(R.id.ll_container);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        rlBack = (RelativeLayout) rootView.findViewById(R.id.rl_back_arrow);
        initActionBar();
        editUserInfoPresenter = new EditUserInfoPresenter(getActivity());
        editUserInfoPresenter.init();
        // The presenter receives the user info held by the account manager at the moment the view
        // is created.
        editUserInfoPresenter.setData(FMApp.getFMApp().getAccountManager().getUserInfo());
        llContainer.addView(editUserInfoPresenter.getView());
        return rootView;
    }

    private void initActionBar() {
        TextPaint tp = tvTitle.getPaint();
        tp.setFakeBoldText(true);
        tvTitle.setText(R.string.update_user_info);
        rlBack.setOnClickListener(this);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter stays null if the fragment is destroyed before onCreateView ran, so the
        // check avoids a NullPointerException.
        if (editUserInfoPresenter != null) {
            editUserInfoPresenter.onDestroy();
        }
    }
}
