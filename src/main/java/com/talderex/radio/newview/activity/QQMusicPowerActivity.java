/*
 * Shows the outcome of QQ authorization, selected by the POWER_TYPE extra, and lets the user retry
 * or buy a membership. The layout is built inside getContainerView, which the base onCreate calls
 * before it sets content. That step also registers on FMBus, and onDestroy unregisters. A retry
 * runs the full flow again, and each later failure opens another result screen. A finished
 * purchase, reported on the bus or through a matching intent URI, either reruns authorization or
 * switches to the success layout.
 */
package com.talderex.radio.newview.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.UIUtils;

public class QQMusicPowerActivity extends QQMusicAuthActivity implements View.OnClickListener {

    public static final String POWER_TYPE = "power_type";
    // 1授权成功; 2授权过程中出错; 3获取绿钻信息时出错; 4需要开通绿钻
    public static final int POWER_SUCCESS = 1;
    public static final int POWER_ERROR = 2;
    public static final int GET_POWER_GREEN_VIP_MESSAGE_ERROR = 3;
    public static final int OPEN_GREEN_VIP = 4;
    /**
     * Shadows the base field; once getContainerView has returned, the base field holds the same
     * inflated view.
     */
    private ViewGroup container;
    private TextView tvConfirm;
    private TextView tvAgain;
    private TextView tvOpeNow;
    private int type;

    @Override
    protected ViewGroup getContainerView() {
        Intent intent = getIntent();
        // A missing extra gives -1, which falls to the default error layout.
        type = intent.getIntExtra(POWER_TYPE, -1);
        init();
        return container;
    }

    private void init() {
        initLayout();
        // Registers the activity on FMBus; onDestroy unregisters it.
        FMBus.getInstance().register(this);
    }

    private void initLayout() {
        // Only the error layouts wire tv_again, and only the purchase layout wires tv_open_now.
        // The default case reuses the POWER_ERROR layout for unknown types.
        switch (type) {
            case POWER_SUCCESS: {
                container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.qq_music_power_success_view, null);
                setContentView(container);
                break;
            }
            case POWER_ERROR: {
                container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.qq_music_power_error_view, null);
                setContentView(container);
                tvAgain = (TextView) findViewById(R.id.tv_again);
                tvAgain.setOnClickListener(this::onClick);
                break;
            }
            case GET_POWER_GREEN_VIP_MESSAGE_ERROR: {
                container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.qq_music_green_vip_error_view, null);
                setContentView(container);
                tvAgain = (TextView) findViewById(R.id.tv_again);
                tvAgain.setOnClickListener(this::onClick);
                break;
            }
            case OPEN_GREEN_VIP: {
                container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.qq_music_open_green_vip_view, null);
                setContentView(container);
                tvOpeNow = (TextView) findViewById(R.id.tv_open_now);
                tvOpeNow.setOnClickListener(this::onClick);
                break;
            }
            default: {
                container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.qq_music_power_error_view, null);
                setContentView(container);
                tvAgain = (TextView) findViewById(R.id.tv_again);
                tvAgain.setOnClickListener(this::onClick);
                break;
            }
        }
        // Every layout chosen above is expected to contain tv_confirm; findViewById would
        // otherwise return null and the next line would throw.
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm: {
                finish();
                break;
            }
            case R.id.tv_again: {
                auth();
                break;
            }
            case R.id.tv_open_now: {
                UIUtils.startWebViewQQActivity(this, this.QQ_MUSIC_BUY);
                break;
            }
        }
    }

    private void auth() {
        // Shows the spinner before the request, because every later path either hides it or moves
        // to another screen.
        loadingView();
        startAIDLAuth(code -> {
            if (code == 0) {
                getQQUserInfo((result,qqAccountInfo) -> {
                    // Stops when the activity is closing, so it does not launch screens from a
                    // dying activity.
                    if (isFinishing() == true) {
                        return;
                    }
                    if (result) {
                        // Passing null means the outcome is shown only through the result screen
                        // that uploadQQMusicInfo opens.
                        getGreenVipInfo(null);
                    } else {
                        UIUtils.startQQMusicPowerResActivity(this, GET_POWER_GREEN_VIP_MESSAGE_ERROR);
                    }
                });
            } else if (code == 7) {
                if (isFinishing() == true) {
                    return;
                }
                // The callback runs on a binder thread, so the view change is posted to the UI
                // thread.
                runOnUiThread(() -> hideLoadingView());
                loginQQMusic();
            } else {
                if (isFinishing() == true) {
                    return;
                }
                UIUtils.startQQMusicPowerResActivity(this, GET_POWER_GREEN_VIP_MESSAGE_ERROR);
                runOnUiThread(() -> hideLoadingView());
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A return through the purchase callback URI is treated as success. Any other intent uses
        // its POWER_TYPE extra, and a missing extra gives -1. getIntent still returns the original
        // intent, because setIntent is not called.
        if (intent.getDataString() != null && intent.getDataString().startsWith("doubanradio://qqmusic.douban.fm/buyGreenVip")) {
            type = POWER_SUCCESS;
        } else {
            type = intent.getIntExtra(POWER_TYPE, -1);
        }
        // Re-inflates and replaces the content view for the new type.
        initLayout();
    }

    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            // A completed purchase reported on the bus triggers a fresh authorization on this
            // screen.
            case FMBus.BUS_KEY_QQ_BUY_FINISH: {
                auth();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FMBus.getInstance().unregister(this);
    }
}
