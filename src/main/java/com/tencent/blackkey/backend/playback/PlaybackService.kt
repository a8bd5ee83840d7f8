package com.tencent.blackkey.backend.playback

import com.tencent.blackkey.backend.frameworks.media.BackendMediaService
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.blackkey.data.storage.StorageLocation

/**
 * The app's BackendMediaService: the play backend's stores live in the app's own "playback"
 * folder; each process keeps its own file of each store, since both run the extra info managers.
 */
class PlaybackService : BackendMediaService {
    override val storage: FileStorage
        get() = BaseContext.instance().storage.obtain(StorageLocation.INNER, "playback")

    override fun fileName(runtime: RuntimeContext, id: String): String =
            "${id}_${runtime.processInfo.processName().replace(':', '_')}"
}
