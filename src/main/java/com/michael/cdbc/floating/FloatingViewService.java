/*
 * Adds a square overlay view through the window manager in onCreate and removes it in onDestroy; a
 * non-null floatingView marks that a view was added. Tapping the view starts the browser activity
 * in a new task. The service can only be started, not bound.
 */
package com.michael.cdbc.floating;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.michael.cdbc.ui.CDBCActivity;

/**
 * A small "DB" button floating over the apps while the service runs; a tap opens the database browser. It
 * needs the draw-over-other-apps permission, without it the service shows nothing.
 */
public class FloatingViewService extends Service {
    private WindowManager windowManager;
    private View floatingView;

    @Override
    public void onCreate() {
        super.onCreate();
        // Without the permission, onCreate returns early and floatingView stays null, so onDestroy
        // skips the removal.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            return;
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        TextView button = new TextView(this);
        button.setText("DB");
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.rgb(0x62, 0x96, 0x2F));
        button.setGravity(Gravity.CENTER);
        // 48dp in pixels, truncated: at density 2.75 this is 132.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloatingViewService.this, CDBCActivity.class);
                // A service context has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // From API 26, overlays must use TYPE_APPLICATION_OVERLAY; FLAG_NOT_FOCUSABLE leaves key
        // input to the windows below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Pins the button to the end edge at mid-height.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(button, params);
        floatingView = button;
    }

    @Override
    public void onDestroy() {
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to the service.
        return null;
    }
}
