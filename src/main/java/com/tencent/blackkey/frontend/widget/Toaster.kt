package com.tencent.blackkey.frontend.widget

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.Toast
import com.tencent.blackkey.common.frameworks.runtime.BaseContext

/**
 * The container's short toasts, shown with the runtime's application context from any thread. A
 * text equal to the one shown less than [REPEAT_WINDOW_MS] ago is dropped (see [ToastHelper]).
 */
object Toaster {
    private const val REPEAT_WINDOW_MS = 2000L
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun show(text: String) {
        if (text.isEmpty()) {
            return
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastHelper.show(text)
        } else {
            handler.post { ToastHelper.show(text) }
        }
    }

    /**
     * The toast on screen and the repeat check. Used on the main thread.
     */
    object ToastHelper {
        private var current: Toast? = null
        private var lastText: String? = null
        private var lastTime = 0L

        /** Takes the toast on screen away, so the next one shows at once, even the same text. */
        @JvmStatic
        fun prepare() {
            current?.cancel()
            current = null
            lastText = null
        }

        /** Forgets the last text, so the next toast shows even if it repeats it. */
        @JvmStatic
        fun reset() {
            lastText = null
            lastTime = 0L
        }

        internal fun show(text: String) {
            val now = SystemClock.uptimeMillis()
            if (text == lastText && now - lastTime < REPEAT_WINDOW_MS) {
                return
            }
            lastText = text
            lastTime = now
            current = Toast.makeText(BaseContext.get().rootContext, text, Toast.LENGTH_SHORT).also { it.show() }
        }
    }
}
