package lib.cyclone.core.config.hook

import com.tencent.qqmusicplayerprocess.network.MusicRequest

/**
 * Looked at before a request goes out over HTTP: true when the filter has taken the request over.
 */
interface RequestFilter {
    fun filter(request: MusicRequest): Boolean
}
