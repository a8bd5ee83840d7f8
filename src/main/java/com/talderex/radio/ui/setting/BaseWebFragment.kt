/*
 * Shows one web page under a title bar, with a loading bar. onCreate reads the URL, title and
 * optional access token from the arguments, onCreateView builds the web view in code and shows the
 * progress bar, and onActivityCreated sets the title and starts the load. MyWebViewClient hides
 * the progress bar when a page finishes, forwards start and finish events to optional listeners,
 * and offers each link navigation to the registered IWebAction list before the web view follows
 * it.
 */
package com.talderex.radio.ui.setting

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talderex.radio.component.webview.FMWebView
import com.talderex.radio.databinding.FragmentWebBaseBinding
import com.talderex.radio.ui.BaseFragment
import com.talderex.radio.utils.LogUtils

/**
 * @description 通用web页面
 */
open class BaseWebFragment : BaseFragment() {

    private var _binding: FragmentWebBaseBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window the getter throws.
     */
    private val binding get() = _binding!!

    /**
     * Filled from arguments in onCreate; an empty string stands for a missing value and steers
     * onActivityCreated.
     */
    private var mUrl = ""
    private var mTitle = ""
    private var mAccessToken = ""

    /**
     * Created in setWebView during onCreateView and destroyed in onDestroyView, so calls on it
     * only work in between.
     */
    private lateinit var fmWebView: FMWebView

    private var pageStartedListener: IWebPageStartedListener? = null
    private var pageFinishedListener: IWebPageFinishedListener? = null

    /**
     * Checked in insertion order by shouldOverrideUrlLoading; the first match consumes the
     * navigation.
     */
    private val actions = mutableListOf<IWebAction>()

    companion object {
        const val WEB_VIEW_URL = "web_view_url"
        const val TITLE = "title"
        const val ACCESS_TOKEN = "access_token"
        fun newInstance(bundle: Bundle?) : BaseWebFragment {
            val fragment = BaseWebFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = FragmentWebBaseBinding.inflate(inflater, container, false)
        initPage()
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments all three fields stay empty, so onActivityCreated loads nothing.
        val args = arguments ?: return
        mUrl = args.getString(WEB_VIEW_URL,"")
        mTitle = args.getString(TITLE, "")
        mAccessToken = args.getString(ACCESS_TOKEN, "")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initActionBar()
        // Loading waits until here so that the web view from onCreateView and the fields from
        // onCreate both exist.
        if (mUrl.isEmpty()) {
            showBlank()
            return
        }
        if (mAccessToken.isEmpty()) {
            load(mUrl)
        } else {
            load(mUrl, mAccessToken)
        }
    }

    private fun initActionBar() {
        binding.actionBar.tvTitle.text = mTitle
        binding.actionBar.ivBack.setOnClickListener { activity?.finish() }
    }

    private fun initPage() {
        setWebView()
        initLoading()
    }

    private fun showBlank() {

    }

    private fun setWebView() {
        fmWebView = FMWebView(context)
        val constraintLayout = binding.clContainer
        // Index 0 places the web view beneath any children already in the container in drawing
        // order.
        constraintLayout.addView(fmWebView, 0)
        fmWebView.setWebViewClient(MyWebViewClient())
    }

    private fun initLoading() {
        showProgressView()
    }

    private fun showProgressView() {
        binding.pbLoading.visibility = View.VISIBLE
    }

    private fun dismissProgressView() {
        // Safe calls because onPageFinished can arrive after onDestroyView has cleared the
        // binding.
        _binding?.pbLoading?.visibility = View.GONE
    }

    fun loadWebFunction(funName: String) {

    }

    /**
     * Shows the progress bar again on every load; only onPageFinished hides it.
     */
    private fun load(url: String, token: String = "") = with(fmWebView) {
        showProgressView()
        if (token.isEmpty()) {
            loadUrl(url)
        } else {
            loadUrlWithToken(url, token)
        }
    }

    fun addJavascriptInterface(obj: Any, interfaceName: String) {
        fmWebView.addJavascriptInterface(obj, interfaceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops loading before destroying; fmWebView must not be used again until onCreateView
        // builds a new one.
        fmWebView.stopLoading()
        fmWebView.destroy()
        _binding = null
    }

    fun setPageStartedListener(startedListener: IWebPageStartedListener) {
        pageStartedListener = startedListener
    }

    fun setPageFinishedListener(finishedListener: IWebPageFinishedListener) {
        pageFinishedListener = finishedListener
    }

    fun getWebView(): WebView {
        return fmWebView
    }

    fun addAction(action: IWebAction) {
        actions.add(action)
    }

    inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The listener is told only when both view and url are non-null.
            if (view != null && url != null) pageStartedListener?.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(webView: WebView, url: String) {
            super.onPageFinished(webView, url)
            LogUtils.e("url===>${url}")
            dismissProgressView()
            pageFinishedListener?.onPageFinished(webView, url)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest?
        ): Boolean {
            // A null request gives the text "null" here, which the actions then test like any
            // other URL.
            val url = request?.url.toString()
            LogUtils.e("OverrideUrlLoading==>${url}")
            for (item in actions) {
                if (item.shouldHandle(view, url)) {
                    item.action(view, url)
                    // Returning true cancels the web view's own navigation to this URL.
                    return true
                }
            }
            // With no matching action, the default client behaviour decides.
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    interface IWebPageStartedListener {
        fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?)
    }

    interface IWebPageFinishedListener {
        fun onPageFinished(webView: WebView, url: String)
    }

    interface IWebAction {
        fun shouldHandle(webView: WebView, url: String): Boolean
        fun action(webView: WebView, url: String)
    }
}
