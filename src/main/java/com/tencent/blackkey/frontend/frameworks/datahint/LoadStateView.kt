/*
 * Shows one placeholder for a list's load state: a loading, empty or error layout inflated into
 * this frame, or nothing at all. Setting state swaps the child only when the new value differs
 * from the old one. applyState picks the layout, and showLayout inflates it, runs an optional
 * binder and wires click handlers. For errors, bindErrorView builds a Message from the error's
 * root cause and fills the title, text and code views.
 */
package com.tencent.blackkey.frontend.frameworks.datahint

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.tencent.blackkey.apn.restrict.exception.CellularRestrictedException
import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.common.utils.BoolConverter
import com.tencent.blackkey.common.utils.ErrorTextFormatter
import com.tencent.blackkey.common.utils.ThrowableUtils
import com.tencent.blackkey.ui.state.data.ListItemData
import com.tencent.blackkey.exception.ExceptionMessages
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import lib.common.ui.widget.res.R

class LoadStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Texts for the error layout. isNoNetwork stays true unless the cause is a failing CgiResponse
     * or falls to the else branch.
     */
    data class Message(
        val title: CharSequence,
        val msg: CharSequence,
        val errorDetail: CharSequence,
        val isNoNetwork: Boolean
    )

    /**
     * Read from attributes in init; each falls back to a default layout when the attribute is
     * unset.
     */
    @LayoutRes
    private var loadingLayout: Int = 0
    @LayoutRes
    private var emptyLayout: Int = 0
    @LayoutRes
    private var errorLayout: Int = 0

    /**
     * Starts as Loading. An equal value is ignored, so setting the same state again does not
     * re-inflate the view or reset its listeners.
     */
    var state: ListItemData = ListItemData.Loading
        set(value) {
            if (field == value) return
            field = value
            applyState(value)
        }

    init {
        // Defaults come from the loadStateViewStyle theme attribute; the typed array is recycled
        // once the three ids are read.
        context.obtainStyledAttributes(attrs, R.styleable.LoadStateView, R.attr.loadStateViewStyle, defStyleRes).apply {
            loadingLayout = getResourceId(R.styleable.LoadStateView_loadingLayout, R.layout.load_state_default_loading)
            emptyLayout = getResourceId(R.styleable.LoadStateView_emptyLayout, R.layout.load_state_default_empty)
            errorLayout = getResourceId(R.styleable.LoadStateView_errorLayout, R.layout.load_state_default_error)
        }.recycle()
        // The setter doesn't run for the initial value, so the loading layout is applied here
        // explicitly.
        applyState(state)
    }

    /**
     * Only stores the id, and 0 is ignored. The change takes effect the next time an Empty state
     * is applied, not on a view already shown.
     */
    fun setEmptyLayout(@LayoutRes layout: Int) {
        if (layout != 0) {
            emptyLayout = layout
        }
    }

    /**
     * Error passes no click handlers, only a binder that fills in the error texts.
     */
    private fun applyState(itemData: ListItemData) {
        when (itemData) {
            is ListItemData.Hidden -> hideContent()
            is ListItemData.Loading -> showLayout(loadingLayout, null, null, null)
            is ListItemData.Empty -> showLayout(emptyLayout, itemData.binder, itemData.onClick, itemData.idClicks)
            is ListItemData.Error -> showLayout(errorLayout, { bindErrorView(it, itemData) }, null, null)
        }
    }

    /**
     * The cast to ViewGroup means each layout used here needs a ViewGroup root, or inflation
     * throws ClassCastException.
     */
    private fun showLayout(
        @LayoutRes layout: Int,
        binder: ((View) -> Unit)?,
        onClick: ((View) -> Unit)?,
        idClicks: Map<Int, ((View) -> Unit)>?
    ) {
        visibility = View.VISIBLE
        removeAllViews()
        val v = LayoutInflater.from(context).inflate(layout, this, false) as ViewGroup
        if (binder != null) {
            // The binder runs before addView, so it gets the view while it is still detached from
            // this frame.
            binder(v)
        }
        addView(v)
        if (onClick != null) {
            v.setOnClickListener {
                onClick(it)
            }
        }
        if (!idClicks.isNullOrEmpty()) {
            for ((id, block) in idClicks) {
                // Ids that the layout lacks are skipped rather than failing.
                val target = v.findViewById<View?>(id)
                if (target != null) {
                    target.setOnClickListener { block(it) }
                }
            }
        }
    }

    private fun hideContent() {
        // GONE also removes the frame from layout, not just from sight.
        visibility = View.GONE
        removeAllViews()
    }

    private fun bindErrorView(view: View, errorData: ListItemData.Error) {
        // Retryable means the error has an onRetry callback. This changes only the texts, because
        // no click handler is set for errors here.
        val message = buildMessage(errorData.error, errorData.onRetry != null)
        // Each text view is optional; a layout without one of these ids simply skips that text.
        view.findViewById<TextView>(R.id.error_title)?.text = message.title
        view.findViewById<TextView>(R.id.error_text)?.text = ErrorTextFormatter.format(errorData.hint, message.msg)
        view.findViewById<TextView>(R.id.error_code)?.text = message.errorDetail
        // A root that implements LoadStateBinder also gets the full Message and the original
        // error, not its root cause.
        if (view is LoadStateBinder) view.bind(message, errorData.error)
    }

    private fun buildMessage(e: Throwable, retryable: Boolean): Message {
        val cause = ThrowableUtils.rootCause(e)
        val prefer = BoolConverter.pick(retryable, "请检查网络连接后点击屏幕重试", "请检查网络连接")
        var message = Message("没有网络", prefer, "", true)
        when (cause) {
            is NetworkError -> {
                // keeps the no-network message
            }
            is CgiResponse -> {
                // A null code is checked as 0. A success code keeps the no-network default; any
                // other code, e.g. 500, shows it in the detail.
                if (!NetworkCodes.isSuccessCode(cause.code ?: 0)) {
                    message = Message(
                        "出错了",
                        BoolConverter.pick(retryable, "点击屏幕重试", ""),
                        "网络错误: ${cause.code}",
                        false
                    )
                }
            }
            is CellularRestrictedException -> {
                message = Message(
                    "出错了",
                    "请关闭流量提醒开关再试",
                    "",
                    true
                )
            }
            else -> {
                // The detail prefers ExceptionMessages.describe and falls back to
                // localizedMessage. If both are null, the template prints null.
                message = Message(
                    "出错了",
                    BoolConverter.pick(retryable, "点击屏幕重试", ""),
                    "错误信息: ${ExceptionMessages.describe(cause, context) ?: cause.localizedMessage}",
                    false
                )
            }
        }
        return message
    }

}
