/*
 * Tells the runtime which concrete class to use for each config, feature or service type that the
 * frameworks ask for. initiateMapping fills the map it is given with pairs of requested type and
 * implementation class. onInjected does nothing, so the mapping does not depend on the Context.
 * Each key is set once here. Because the map is keyed by Class objects, setting a key a second
 * time would keep only the later value.
 */
package com.tencent.blackkey.backend.adapters.modular

import android.content.Context
import com.tencent.blackkey.app.module.KeyValueStoreAdapter
import com.tencent.blackkey.app.module.ShareAdapter
import com.tencent.blackkey.backend.adapters.aisee.AiSeeAdapter
import com.tencent.blackkey.backend.adapters.cdn.CdnAdapter
import com.tencent.blackkey.backend.adapters.crash.CrashReporterAdapter
import com.tencent.blackkey.backend.adapters.download.DownloadAdapter
import com.tencent.blackkey.backend.adapters.image.ImageLoaderAdapter
import com.tencent.blackkey.backend.adapters.ipc.IpcEventHandler
import com.tencent.blackkey.backend.adapters.login.LoginAdapter
import com.tencent.blackkey.backend.adapters.match.MatchAdapter
import com.tencent.blackkey.backend.adapters.notification.NotificationAdapter
import com.tencent.blackkey.backend.adapters.notification.NotificationIpcAdapter
import com.tencent.blackkey.backend.adapters.playback.AudioStreamerAdapter
import com.tencent.blackkey.backend.adapters.playback.PlaybackAdapter
import com.tencent.blackkey.backend.adapters.push.PushManagerAdapter
import com.tencent.blackkey.backend.adapters.songinfo.SongInfoAdapter
import com.tencent.blackkey.backend.adapters.store.KeyValueStore
import com.tencent.blackkey.backend.adapters.video.VideoPlaybackAdapter
import com.tencent.blackkey.backend.adapters.webview.JsBridgeAdapter
import com.tencent.blackkey.backend.api.executors.network.CellularRestrictAdapter
import com.tencent.blackkey.backend.frameworks.aisee.AiSeeFeature
import com.tencent.blackkey.backend.frameworks.download.DownloadManagerConfig
import com.tencent.blackkey.backend.frameworks.jsbridge.JsBridgeHandler
import com.tencent.blackkey.backend.frameworks.login.LoginConfig
import com.tencent.blackkey.backend.frameworks.match.MatchConfig
import com.tencent.blackkey.backend.frameworks.media.BackendMediaService
import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.backend.frameworks.media.video.VideoPlaybackManager
import com.tencent.blackkey.backend.frameworks.share.ShareConfig
import com.tencent.blackkey.backend.frameworks.songinfo.SongInfoConfig
import com.tencent.blackkey.backend.frameworks.streaming.audio.AudioStreamer
import com.tencent.blackkey.backend.frameworks.streaming.speedtest.CdnConfig
import com.tencent.blackkey.backend.playback.PlaybackService
import com.tencent.blackkey.common.frameworks.crash.CrashReporter
import com.tencent.blackkey.common.frameworks.runtime.ConfigMappingInitializer
import com.tencent.blackkey.frontend.adapters.glide.GlideImageLoader
import com.tencent.blackkey.frontend.frameworks.media.CellularRestrictHandler
import com.tencent.blackkey.frontend.usecases.media.notification.NotificationFeature
import com.tencent.tme.platform.push.contracts.IPushManagerConfig

/**
 * Only the mapping step does work. The injection hook is left empty, so the order of the two calls
 * does not matter here.
 */
class ModularConfigMapping : ConfigMappingInitializer {
    override fun onInjected(context: Context) {
    }

    /**
     * Writes into the caller's map rather than returning a new one. Entries under these keys are
     * overwritten and any other entries stay. Both sides are plain Class<out Any>, so the compiler
     * does not check that an implementation really implements its key type; a mismatch would only
     * appear when the runtime tries to use that class.
     */
    override fun initiateMapping(mapping: MutableMap<Class<out Any>, Class<out Any>>) {
        // config & feature
        mapping[LoginConfig::class.java] = LoginAdapter::class.java
        mapping[NotificationFeature::class.java] = NotificationAdapter::class.java
        mapping[SongInfoConfig::class.java] = SongInfoAdapter::class.java
        mapping[VideoPlaybackManager::class.java] = VideoPlaybackAdapter::class.java
        mapping[MediaConfig::class.java] = PlaybackAdapter::class.java
        mapping[DownloadManagerConfig::class.java] = DownloadAdapter::class.java
        mapping[IPushManagerConfig::class.java] = PushManagerAdapter::class.java
        mapping[AudioStreamer::class.java] = AudioStreamerAdapter::class.java
        mapping[CellularRestrictHandler::class.java] = CellularRestrictAdapter::class.java
        mapping[GlideImageLoader::class.java] = ImageLoaderAdapter::class.java
        mapping[CrashReporter::class.java] = CrashReporterAdapter::class.java
        mapping[MatchConfig::class.java] = MatchAdapter::class.java

        // The media service type maps straight to the playback service class rather than to an
        // adapter from this package.
        mapping[BackendMediaService::class.java] = PlaybackService::class.java

        // These two implementations come from the app module package, unlike the other adapters,
        // which come from the backend adapters package.
        mapping[KeyValueStore::class.java] = KeyValueStoreAdapter::class.java
        mapping[ShareConfig::class.java] = ShareAdapter::class.java
        // IPC event handling maps to the notification IPC adapter, so that one class is the IPC
        // event handler provided by this mapping.
        mapping[IpcEventHandler::class.java] = NotificationIpcAdapter::class.java
        mapping[AiSeeFeature::class.java] = AiSeeAdapter::class.java
        mapping[CdnConfig::class.java] = CdnAdapter::class.java

        // for js bridge
        mapping[JsBridgeHandler::class.java] = JsBridgeAdapter::class.java
    }
}
