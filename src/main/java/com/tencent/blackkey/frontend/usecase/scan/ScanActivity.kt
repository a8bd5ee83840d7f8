/*
 * Hosts the ScanCodeView camera scanner, forwards each lifecycle call to it, and tracks network
 * state through ApnManager. A scan result shows the tips panel when offline. Otherwise the text
 * under "result_content" is read, and codes starting with "doubanradio" are handed to
 * DeepLinkManager before the activity finishes, while anything else shows an error. finish passes
 * the last result to UserExecutor.scanResultCallback and clears it. The listener registered in
 * onCreate is removed in onDestroy.
 */
package com.tencent.blackkey.frontend.usecase.scan

import android.animation.ObjectAnimator
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.talderex.radio.R
import com.tencent.blackkey.apn.ApnManager
import com.tencent.blackkey.backend.api.executors.user.UserExecutor
import com.tencent.blackkey.backend.deeplink.DeepLinkManager
import com.tencent.blackkey.backend.route.NativeActivity
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.component.logger.L
import com.tencent.qqmusic.module.network.apn.NetworkStateListener as NetworkChangeListener
import com.tencent.scanlib.ui.ScanCodeView

class ScanActivity : NativeActivity(), NetworkChangeListener {
    private lateinit var scanView: ScanCodeView

    private lateinit var mAbnormalTips: View
    private lateinit var mTipsTitle: TextView
    private lateinit var mTipsSubtitle: TextView

    /**
     * Stays empty until a result arrives. finish still hands it to the callback when no scan
     * happened or the code was rejected.
     */
    private var resultString: String = ""

    /**
     * One tips panel serves both the offline and unsupported-code messages, and connect callbacks
     * hide it again.
     */
    private fun showTips(title: String, subtitle: String) {
        mTipsTitle.text = title
        mTipsSubtitle.text = subtitle
        mAbnormalTips.visibility = View.VISIBLE
    }

    private fun hideAbnormalTips() {
        mAbnormalTips.visibility = View.GONE
    }

    /**
     * Must run after setContentView and before any tips are shown, since showTips reads these
     * lateinit fields.
     */
    private fun initViews() {
        mAbnormalTips = findViewById(R.id.vs_tips)
        mTipsTitle = mAbnormalTips.findViewById(R.id.tv_title)
        mTipsSubtitle = mAbnormalTips.findViewById(R.id.tv_subtitle)
    }

    private fun showNoInternet() {
        showTips("No Internet !", "网络恢复后，可再尝试扫描")
    }

    private fun showUnsupportedError() {
        showTips("Error !", "仅支持扫描豆瓣FM人平台二维码")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        setContentView(R.layout.activity_scan)
        initViews()
        scanView = findViewById(R.id.scan_view)
        scanView.setScanCallBack(object : ScanCodeView.ScanCallBack {
            override fun onScanResult(bundle: Bundle?) {
                if (!ApnManager.isNetworkAvailable()) {
                    // Only reveals the panel, which keeps whatever title and subtitle it last
                    // held.
                    mAbnormalTips.visibility = View.VISIBLE
                } else {
                    // A null bundle is ignored and scanning continues.
                    bundle ?: return
                    // A missing key yields "", which fails the prefix check and leads to the error
                    // tips.
                    resultString = bundle.getString("result_content", "")
                    if (isDoubanRadioCode(resultString)) {
                        FrameworkRuntime.from(this@ScanActivity)
                                .getManager(DeepLinkManager::class.java)
                                .handle(this@ScanActivity, Uri.parse(resultString), DeepLinkManager.HandleSource.INTENT_HANDLER)
                        this@ScanActivity.finish()
                    } else {
                        showUnsupportedError()
                    }
                }
            }
        })
        scanView.onCreate()
        val camera_scan_box_anim = requireViewById<ImageView>(R.id.camera_scan_box_anim)
        // Posting delays the animation start until the view's message queue runs, after onCreate
        // returns.
        camera_scan_box_anim.post(object : Runnable {
            override fun run() {
                startScanAnim(camera_scan_box_anim)
            }
        })
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            this@ScanActivity.finish()
        }

        // Checks the state when the activity opens, so opening it offline shows the tips at once.
        if (!ApnManager.isNetworkAvailable()) {
            showNoInternet()
        }
        ApnManager.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        scanView.onDestroy()
        ApnManager.unRegister(this)
    }

    override fun onPause() {
        super.onPause()
        scanView.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A result of 0 is PERMISSION_GRANTED. The scanner resumes only when the first permission
        // of request 1001 was granted.
        if (requestCode == REQUEST_CODE_FOR_USER && grantResults.isNotEmpty() && grantResults[0] == 0) {
            scanView.onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        scanView.onResume()
    }

    override fun onStop() {
        super.onStop()
        scanView.onStop()
    }

    /**
     * The "== true" comparison turns a null input into false.
     */
    private fun isDoubanRadioCode(s: String?) = s?.startsWith("doubanradio") == true

    private fun startScanAnim(anim: ImageView) {
        val length = resources.getDimension(R.dimen.camera_scan_box_length_pic)
        anim.run {
            // The view sweeps from -length to 2×length every 5 seconds and repeats forever. For
            // example, a length of 200 px moves from -200 to 400, a 600 px travel.
            ObjectAnimator.ofFloat(anim, "translationY", -length, length + length).apply {
                duration = 5000
                repeatCount = ObjectAnimator.INFINITE
                start()
            }
        }
    }

    override fun onConnectMobile() {
        L.info("ScanActivity", "onConnectMobile")
        hideAbnormalTips()
    }

    override fun onConnectWiFi() {
        L.info("ScanActivity", "onConnectWiFi")
        hideAbnormalTips()
    }

    override fun onDisconnect() {
        L.info("ScanActivity", "onDisconnect")
        showNoInternet()
    }

    /**
     * The back button and the deep-link path both end here. Clearing the callback after invoking
     * it makes a second finish call a no-op.
     */
    override fun finish() {
        super.finish()
        UserExecutor.scanResultCallback?.invoke(resultString)
        UserExecutor.scanResultCallback = null
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult to resume the scanner.
         */
        const val REQUEST_CODE_FOR_USER = 1001
    }
}
