/*
 * A WebView that carries a JsBridge engine and a pack of callbacks, and publishes page titles and
 * page-start events as RxJava streams. Construction only reads the autoInit attribute and clears
 * the background. The engine and callbacks are built by init and torn down by release, which by
 * default follow attach and detach. init must run before release, and initRuntime before
 * initCallbacks, because both depend on lateinit fields.
 */
package com.tencent.blackkey.frontend.frameworks.webview

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.tencent.blackkey.backend.frameworks.jsbridge.JsBridgeCallbacks
import com.tencent.blackkey.backend.frameworks.jsbridge.JsBridgeConfig
import com.tencent.blackkey.backend.frameworks.jsbridge.JsBridgeHost
import com.tencent.blackkey.backend.frameworks.jsbridge.JsEngine
import com.tencent.blackkey.frontend.utils.ActivityUtils

import frontend.webview.ui.res.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * 内置 JsBridge 的 WebView；autoInit 为 true 时，在 attach 时自动初始化，在 detach 时自动释放。
 */
open class BkWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : WebView(
    context.createConfigurationContext(Configuration()),
    attrs,
    defStyleAttr,
    defStyleRes
), JsBridgeHost {

    /**
     * Looked up from the constructor's context; if findActivity returns null, the !! throws during
     * construction.
     */
    private val activity: AppCompatActivity = ActivityUtils.findActivity(context)!!

    private val titleSubject = PublishSubject.create<String>()
    private val sourceEventSubject = PublishSubject.create<SourceEvent>()

    private lateinit var mRuntime: JsBridgeConfig

    private lateinit var mPluginEngine: JsEngine

    private lateinit var mCallback: WebViewCallbacksPack

    /**
     * Declared before the init block, so this default is set first and then overwritten by
     * readAttributes.
     */
    private var autoInit = true

    /**
     * A fresh list is built on each read, and it reads mPluginEngine, so it works only after
     * initRuntime.
     */
    private val callbacks: List<WebViewCallbacks>
        get() = mutableListOf(
            DefaultWebViewCallbacks(this),
            CommonWebViewCallbacks(this),
            JsBridgeCallbacks(this, mPluginEngine),
            TitleChangeCallbacks(this),
            PageStartCallbacks(this)
        )

    val sourceEvent: Observable<SourceEvent>
        get() = sourceEventSubject

    class SourceEvent

    inner class PageStartCallbacks(webView: WebView) : WebViewCallbacks(webView) {
        override fun onPageStarted(view: WebView, url: String?) {
            sourceEventSubject.onNext(SourceEvent())
        }
    }

    init {
        applyAttributes(attrs, defStyleAttr)
    }

    val titleStream: Observable<String>
        get() = titleSubject

    inner class TitleChangeCallbacks(webView: WebView) : WebViewCallbacks(webView) {

        override fun onReceivedTitle(view: WebView, title: String?) {
            super.onReceivedTitle(view, title)
            // A null title is passed on as an empty string, since the subject carries non-null
            // Strings.
            titleSubject.onNext(title ?: "")
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (autoInit) {
            init()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (autoInit) {
            release()
        }
    }

    /**
     * Each call builds a new engine and callback pack, replacing the previous ones; with autoInit
     * this happens on every re-attach.
     */
    fun init() {
        initRuntime()
        initCallbacks()
    }

    /**
     * Throws if init has not run, since both fields are lateinit.
     */
    fun release() {
        mPluginEngine.destroy()
        mCallback.detach()
    }

    private fun initRuntime() {
        mRuntime = JsBridgeConfig(this, null, activity)
        mPluginEngine = JsEngine(context, mRuntime)
    }

    private fun initCallbacks() {
        mCallback = WebViewCallbacksPack().apply {
            addCallbacks(callbacks)
            applyTo(this@BkWebView)
        }
    }

    private fun clearBackground() {
        // Zero is a fully transparent color, and the drawable's alpha is cleared as well.
        setBackgroundColor(0)
        background?.alpha = 0
    }

    private fun applyAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        readAttributes(attrs, defStyleAttr)
        clearBackground()
    }

    private fun readAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.BkWebView, defStyleAttr, 0)
        // A missing attribute leaves autoInit true.
        autoInit = typedArray.getBoolean(R.styleable.BkWebView_autoInit, true)
        typedArray.recycle()
    }
}
