package com.tencent.blackkey.backend.route

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.idlefish.flutterboost.FlutterBoost
import java.util.UUID

/**
 * A Flutter page of the route stack: the engine's view of route [url] with [urlParams].
 */
class FlutterFragment : Fragment(), RouteContainer {
    private val uniqueId = UUID.randomUUID().toString()

    override var url: String = ""
        private set

    override var urlParams: Map<String, Any?>? = null
        private set

    /** Set by the container; called when the page asks to close. */
    var resultCallback: ResultCallback? = null

    override fun getUniqueId(): String = uniqueId

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FlutterBoost.instance().createPageView(inflater.context, url, urlParams ?: emptyMap(), uniqueId)

    override fun show() {
        view?.visibility = View.VISIBLE
    }

    override fun hide() {
        view?.visibility = View.GONE
    }

    override fun interceptBackPress(): Boolean = false

    /** Asks the container to close this page. */
    fun close() {
        resultCallback?.onResult()
    }

    companion object {
        @JvmStatic
        fun create(url: String, params: Map<String, Any?>): FlutterFragment = FlutterFragment().apply {
            this.url = url
            this.urlParams = params
        }
    }
}
