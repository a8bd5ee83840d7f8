/*
 * Shows a privacy page in a web view inside a full-screen activity with a transparent status bar,
 * loading a fixed start URL once the web view settings are applied. Tapping the no-network view
 * hides it, shows the web view again and reloads that same URL. Each page title the web view emits
 * goes to the title text view through a subscription kept in a CompositeDisposable that onDestroy
 * clears. Back walks the web history and, at its start, sends the user to the home screen instead
 * of finishing. agreeNext runs the PrivacyManager callback and then closes the activity.
 */
package com.tencent.blackkey.frontend.usecase.webview.privacymode

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.talderex.radio.R
import com.tencent.blackkey.backend.startup.step.PrivacyManager
import com.tencent.blackkey.backend.webview.useragent.UserAgent
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.frontend.frameworks.webview.BkWebView
import com.tencent.blackkey.utils.RxSubscribeHelper
import com.gyf.immersionbar.ImmersionBar
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable

class PrivacyBaseModeActivity : AppCompatActivity() {
    private var rootWebView: BkWebView? = null
    /**
     * Used by both the first load and the no-network retry; nothing in this class reassigns it, so
     * a retry always reloads the start page.
     */
    private var lastLoadUrl = "https://privacy.example/m/basicmode.html"

    private val disposables = CompositeDisposable()
    private var noNetView: View? = null

    /**
     * Opens the launcher without calling finish, so this activity stays in the task behind the
     * home screen.
     */
    private fun goHome() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    /**
     * Called from onCreate before setContentView; init applies the status bar settings collected
     * above.
     */
    private fun setupImmersiveBar() {
        val statusBar = ImmersionBar.with(this)
        statusBar.statusBarDarkFont(true)
        ImmersionBar.getStatusBarHeight(this)
        statusBar.transparentStatusBar()
        statusBar.keyboardMode(34)
        statusBar.init()
    }

    private fun loadStartUrl() {
        rootWebView?.loadUrl(lastLoadUrl)
    }

    /**
     * The PrivacyManager callback is optional: when it is null nothing runs, but the activity
     * still finishes.
     */
    fun agreeNext() {
        val manager = FrameworkRuntime.of(this).getManager(PrivacyManager::class.java)
        manager.agreeNext?.invoke()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupImmersiveBar()
        setContentView(R.layout.activity_privacy_base_mode)
        // If the layout lacks this view, every later rootWebView?. call quietly does nothing.
        rootWebView = findViewById(R.id.web_privacy_frame) as BkWebView?
        noNetView = findViewById(R.id.view_no_net)

        // requireViewById throws if the layout has no view with this id.
        val titleView = requireViewById<TextView>(androidx.media.R.id.title)
        noNetView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                view.visibility = View.GONE
                rootWebView?.visibility = View.VISIBLE
                rootWebView?.loadUrl(lastLoadUrl)
            }
        })

        // This is a static WebView switch, so it applies to every web view in the process, not
        // only this one.
        WebView.setWebContentsDebuggingEnabled(false)

        // setup for the web view.
        rootWebView?.settings?.setAllowFileAccess(true)
        rootWebView?.settings?.setDomStorageEnabled(true)
        rootWebView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
        rootWebView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        rootWebView?.settings?.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        rootWebView?.settings?.setJavaScriptEnabled(true)
        rootWebView?.settings?.setUserAgentString(UserAgent.userAgent(this))

        // Every title emitted replaces the text and resets its colour to black.
        disposables.add(RxSubscribeHelper.subscribe(rootWebView?.titleStream as Observable<String>) {
            titleView.text = it
            titleView.setTextColor(Color.parseColor("#000000"))
        })

        // Runs after the settings above so the first request already uses the custom user agent
        // and JavaScript.
        loadStartUrl()
    }

    override fun onDestroy() {
        rootWebView?.destroy()
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Back is always consumed (returns true), whether it goes back in history or goes home; other
     * keys fall through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rootWebView?.canGoBack() == true) {
                rootWebView?.goBack()
            } else {
                goHome()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Forwards the activity's pause and resume to the web view so its page activity follows the
     * screen state.
     */
    override fun onPause() {
        super.onPause()
        rootWebView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        rootWebView?.onResume()
    }

    /**
     * Returns false for a null action or a missing web view; otherwise returns the result of
     * queuing the action on the web view's message queue.
     */
    fun post(action: Runnable?): Boolean {
        if (action != null) {
            return rootWebView?.post(action) ?: false
        }
        return false
    }
}
