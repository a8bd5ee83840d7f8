/*
 * Stand-in for the QR scanning SDK's camera view (com.tencent.scanlib; not published). There is no
 * camera or decoder here: the view follows its host's lifecycle, and a code read by other means is
 * handed in with deliverResult, which reports it as the SDK reports a scan ("result_content").
 */
package com.tencent.scanlib.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScanCodeView extends FrameLayout {

    public interface ScanCallBack {
        void onScanResult(Bundle bundle);
    }

    private ScanCallBack callBack;
    private boolean scanning;

    public ScanCodeView(Context context) {
        this(context, null);
    }

    public ScanCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanCallBack(ScanCallBack callBack) {
        this.callBack = callBack;
    }

    public void onCreate() {
        scanning = false;
    }

    public void onResume() {
        scanning = true;
    }

    public void onPause() {
        scanning = false;
    }

    public void onStop() {
        scanning = false;
    }

    public void onDestroy() {
        scanning = false;
        callBack = null;
    }

    public boolean isScanning() {
        return scanning;
    }

    /** Reports {@code content} as a scanned code while the view scans; false when it doesn't. */
    public boolean deliverResult(String content) {
        if (!scanning || callBack == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("result_content", content);
        callBack.onScanResult(bundle);
        return true;
    }
}
