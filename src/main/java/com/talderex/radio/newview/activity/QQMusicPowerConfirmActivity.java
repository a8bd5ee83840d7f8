/*
 * Confirmation screen that starts QQ authorization when the user agrees. Before doing anything it
 * checks that the user is logged in to the app and that QQ Music is installed, and it sends the
 * user to the login dialog or the download page otherwise. A successful authorization and upload
 * closes this screen, and failures open a QQMusicPowerActivity result screen.
 */
package com.talderex.radio.newview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.newview.view.BaseLoadingView;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.UIUtils;

public class QQMusicPowerConfirmActivity extends QQMusicAuthActivity implements View.OnClickListener {

    private ViewGroup container;
    private TextView tvConfirm;
    private TextView tvCancel;

    @Override
    protected ViewGroup getContainerView() {
        // Called by the base onCreate, which sets this view as content before the buttons are
        // looked up here.
        container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.qq_music_power_confirm_view, null);
        return container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(container);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvConfirm.setOnClickListener(this::onClick);
        tvCancel.setOnClickListener(this::onClick);
        // Replaces the loading view that the base onCreate created.
        loadingView = new BaseLoadingView(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm: {
                // Without an app login, only the login dialog is shown and authorization does not
                // start.
                if (!FMApp.getFMApp().getAccountManager().isLogin()) {
                    GuideDialogUtils.showLoginDialog(this, 0, false, null);
                    return;
                }
                // If QQ Music is missing, the download page opens instead, since there is no
                // service to call.
                if (!QQMusicUtil.isQQMusicInstalled(this)) {
                    UIUtils.startWebViewQQActivity(this, this.QQ_MUSIC_DOWNLOAD);
                    return;
                }
                // The spinner is shown before the request, and each outcome path hides it or
                // leaves the screen.
                loadingView();
                auth();
                break;
            }
            case R.id.tv_cancel: {
                finish();
                break;
            }
        }
    }

    private void auth() {
        startAIDLAuth(code -> {
            if (code == 0) {
                getQQUserInfo((result, qqAccountInfo) -> {
                    if (isFinishing() == true) {
                        return;
                    }
                    if (result) {
                        // This screen closes only when the upload reports success; on failure it
                        // stays under the result screen that the upload opens.
                        getGreenVipInfo(result1 -> {
                            if (result1) {
                                finish();
                            }
                        });
                    } else {
                        UIUtils.startQQMusicPowerResActivity(this, QQMusicPowerActivity.GET_POWER_GREEN_VIP_MESSAGE_ERROR);
                    }
                });
            } else if (code == 7) {
                if (isFinishing() == true) {
                    return;
                }
                // The callback arrives on a binder thread, so hiding the spinner is posted to the
                // UI thread.
                runOnUiThread(() -> hideLoadingView());
                loginQQMusic();
            } else {
                if (isFinishing() == true) {
                    return;
                }
                UIUtils.startQQMusicPowerResActivity(this, QQMusicPowerActivity.GET_POWER_GREEN_VIP_MESSAGE_ERROR);
                runOnUiThread(() -> hideLoadingView());
                // Any code other than 0 or 7 closes this screen after the error screen has been
                // opened.
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only calls the base implementation; a returning intent neither changes this screen nor
        // restarts authorization.
        super.onNewIntent(intent);
    }
}
