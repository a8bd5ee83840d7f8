package com.tencent.blackkey.audio.session

import androidx.lifecycle.MutableLiveData
import com.tencent.blackkey.util.SessionIdSource

/**
 * The player's audio session id for the spectrum. The id reaches the [SessionIdSource] only while
 * the recorder permission is given.
 */
object AudioSessionIdLiveData {
    private var source: SessionIdSource? = null
    private var permitted = false

    /** Screen density the spectrum is drawn with. */
    var density: Float = 1f
        private set

    /** Run when a screen showing the spectrum resumes, to ask for the permission again. */
    var resumeCallback: (() -> Unit)? = null
        private set

    private val data = object : MutableLiveData<Int>() {
        override fun setValue(value: Int?) {
            super.setValue(value)
            publish()
        }
    }

    @JvmStatic
    fun get(): MutableLiveData<Int> = data

    @JvmStatic
    fun setSource(source: SessionIdSource) {
        this.source = source
        publish()
    }

    @JvmStatic
    fun setDensity(density: Float) {
        this.density = density
    }

    @JvmStatic
    fun setResumeCallback(callback: () -> Unit) {
        resumeCallback = callback
    }

    @JvmStatic
    fun setPermitted(permitted: Boolean) {
        this.permitted = permitted
        publish()
    }

    private fun publish() {
        source?.sessionId = if (permitted) data.value ?: Int.MIN_VALUE else Int.MIN_VALUE
    }
}
