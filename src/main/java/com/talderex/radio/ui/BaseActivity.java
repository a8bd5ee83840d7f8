/*
 * A shared base activity that applies common window setup, tracks lifecycle events for statistics,
 * and reacts to the mySpin SDK connection state. onCreate sets the transition animation, the
 * overflow menu behaviour, the status bar theme and portrait orientation, and registers a receiver
 * for the app-wide quit action. onStart and onStop register and unregister the mySpin connection
 * listener, so it only receives callbacks between those two calls. onDestroy unregisters the quit
 * receiver and then notifies an optional DestroyListener.
 */
package com.talderex.radio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.talderex.radio.R;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.MySpinSdkUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.utils.Utils;

import java.lang.reflect.Field;

public abstract class BaseActivity extends AppCompatActivity implements
        MySpinServerSDK.ConnectionStateListener,LifecycleOwner {

    private static final String TAG = "BaseActivity";
    /**
     * Any instance whose onCreate has run and whose onDestroy has not yet run finishes itself when
     * this broadcast arrives.
     */
    public static final String ACTION_QUIT_APP = "com.talderex.radio.quit.app";
    private BroadcastReceiver quitReceiver;

    public static final int DARK = 0;
    public static final int LIGHT = 1;

    private LifecycleRegistry mLifecycleRegistry;
    private DestroyListener destroyListener;

    /**
     * Does nothing below API 23. The value 0 gives the dark colour with a stable fullscreen
     * layout, and 1 gives a transparent bar with light-status-bar icons. Any other value only adds
     * the system-bar-background flag.
     */
    private void setStatusBar(int statusbar) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              Window window = getWindow();
              window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
              if (statusbar == 0) {
                  window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_dark));
                  getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
              } else if(statusbar == 1) {
                  window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
                  getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
              }
          }
    }

    /**
     * Dark mode overrides the argument: with dark mode on, setStatusBarTheme(LIGHT) still reaches
     * setStatusBar(DARK). Values other than DARK and LIGHT are only logged.
     */
    public void setStatusBarTheme(int statusbar) {
        if (Utils.isDarkModeStatus(getApplicationContext())) {
            setStatusBar(DARK);
        } else {
            if (statusbar == DARK) {
                LogUtils.d(TAG, "setStatusBarTheme()->DARK");
                setStatusBar(DARK);
            } else if (statusbar == LIGHT) {
                LogUtils.d(TAG, "setStatusBarTheme()->LIGHT");
                setStatusBar(LIGHT);
            } else {
                LogUtils.d(TAG, "setStatusBarTheme()->NULL");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This enter animation pairs with the exit animation set in finish().
        overridePendingTransition(R.anim.enter_from_right, R.anim.activity_hold);
        forceShowActionBarOverflowMenu();
        // The receiver lives from onCreate to onDestroy, so a stopped activity still finishes on a
        // quit broadcast.
        registerReceiver();
        if (MiscUtils.hasSmartBar()) {
            getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        }
        // LIGHT is the default theme, and a later call to setStatusBarTheme replaces it.
        setStatusBarTheme(LIGHT);
        mLifecycleRegistry = new LifecycleRegistry(this);
        mLifecycleRegistry.markState(Lifecycle.State.CREATED);
        // The toast observer is attached to the lifecycle returned by getLifecycle().
        getLifecycle().addObserver(new CustomToasts());
        // If the platform refuses the orientation request, the exception is swallowed and the
        // activity continues in whatever orientation it gets.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException ise) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StaticsUtils.recordOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StaticsUtils.recordOnResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        StaticsUtils.recordOnStart(this);
        // Registration here pairs with unregistration in onStop, which limits connection callbacks
        // to the visible period.
        MySpinSdkUtils.registerConnection(getApplication(),this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        StaticsUtils.recordOnStop(this);
        MySpinSdkUtils.unregisterConnection(this);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the listener notified before super.onDestroy runs.
        unRegisterReceiver();
        if (destroyListener != null) {
            destroyListener.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onConnectionStateChanged(boolean connected) {
        updateConnectionStateChanged(connected);
    }

    /**
     * By default only a connect event launches the mySpin activity, and disconnects are ignored.
     * Subclasses override this method to change that.
     */
    protected void updateConnectionStateChanged(boolean connected) {
        if (connected) {
            UIUtils.startMySpinSdkActivity(this, false);
        }
    }

    private void registerReceiver() {
        quitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, ACTION_QUIT_APP)) {
                    finish();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_QUIT_APP);
        registerReceiver(quitReceiver, intentFilter);
    }

    private void unRegisterReceiver() {
        // This relies on quitReceiver having been assigned in onCreate.
        unregisterReceiver(quitReceiver);
    }

    /**
     * Through reflection, this clears ViewConfiguration's sHasPermanentMenuKey flag so the
     * overflow icon is shown even on devices that report a menu key. Any reflection failure is
     * printed and then ignored.
     */
    private void forceShowActionBarOverflowMenu() {
        try {
            /*
             *  Force over flow menu icon show in action bar
             */
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one listener is held, so each call replaces the previous one, and passing null clears
     * it.
     */
    public void setDestroyListener(DestroyListener listener) {
        destroyListener = listener;
    }

    public interface DestroyListener {
        void destroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_hold, R.anim.exit_to_right);
    }
}
