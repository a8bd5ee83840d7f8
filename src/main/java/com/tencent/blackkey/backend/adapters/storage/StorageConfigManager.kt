/*
 * Lists the storage directories of the app's modules, in a cache group that can be measured and
 * deleted and a permanent group. getCanClearStorageFileList is the one list that clearCacheSync
 * and getCanClearCacheSpaceCount both walk, so adding a directory to it makes that directory both
 * counted and deleted. getPermanentStorageFileList is not used by either method. The lifecycle
 * hooks do nothing.
 */
package com.tencent.blackkey.backend.adapters.storage

import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.download.DownloadManagerConfig
import com.tencent.blackkey.backend.frameworks.fingerprint.DeviceInfoConfig
import com.tencent.blackkey.backend.frameworks.lyric.load.LyricLoadConfig
import com.tencent.blackkey.backend.frameworks.media.BackendMediaService
import com.tencent.blackkey.backend.frameworks.share.ShareConfig
import com.tencent.blackkey.backend.frameworks.statistics.ITrackerConfig
import com.tencent.blackkey.backend.frameworks.statistics.StatisticsConfig
import com.tencent.blackkey.backend.frameworks.streaming.audio.AudioStreamer
import com.tencent.blackkey.backend.frameworks.streaming.speedtest.CdnConfig
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.FileUtils
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.frontend.usecase.moocover.MooCoverManager
import com.tencent.blackkey.frontend.usecase.splash.SplashManager
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import com.tencent.tme.platform.push.contracts.IPushManagerConfig

import java.io.File

class StorageConfigManager : IManager {

    companion object {

        private const val TAG = "StorageConfigManager"
    }

    override fun onCreate(runtimeContext: RuntimeContext) {
    }

    override fun onDestroy(runtimeContext: RuntimeContext) {
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    /**
     * Deletes each cache directory on the calling thread, one after another, and skips null
     * entries.
     */
    fun clearCacheSync() {
        val fileList = getCanClearStorageFileList()
        fileList.forEach {
            it?.run { FileUtils.deleteFile(it) }
        }
    }

    /**
     * Adds up the sizes of the cache directories, counting a null entry as 0L. For example, sizes
     * 10, 0 and 5 give 15. Any exception, including one thrown while building the list, is logged
     * and turns into -1, so callers must read -1 as failure and not as a size.
     */
    fun getCanClearCacheSpaceCount(): Long {
        try {
            return getCanClearStorageFileList().map {
                if (null != it) {
                    FileUtils.getFileSize(it)
                } else {
                    0L
                }
            }.reduce { acc, value -> acc + value }
        } catch (throwable: Throwable) {
            L.error(TAG, "[getCanClearCacheSpaceCount]", throwable)
            return -1
        }
    }

    /**
     * Seven directories: lyric storage, the AudioStreamer cache, download and temp storage, the
     * share cache, and the context's cacheDir and externalCacheDir. The download storage is in
     * this list, so clearing the cache deletes it as well.
     */
    fun getCanClearStorageFileList() = listOf<File>(
        DoubanFMContext.getInstance().getConfig(LyricLoadConfig::class.java).storage.dir,
        DoubanFMContext.getInstance().getConfig(AudioStreamer::class.java).getCacheStorage(DoubanFMContext.getInstance()).dir,
        DoubanFMContext.getInstance().getConfig(AudioStreamer::class.java).getDownloadStorage(DoubanFMContext.getInstance()).dir,
        DoubanFMContext.getInstance().getConfig(AudioStreamer::class.java).getTempStorage(DoubanFMContext.getInstance()).dir,

        DoubanFMContext.getInstance().getConfig(ShareConfig::class.java).getCacheStorage(DoubanFMContext.getInstance()).dir,

        DoubanFMContext.getInstance().cacheDir,
        DoubanFMContext.getInstance().externalCacheDir
    )

    /**
     * Nine directories from the download, statistics, push, tracker, device info, CDN, media,
     * splash and cover modules, none of which the clearing methods in this class touch.
     */
    fun getPermanentStorageFileList() = listOf<File>(
        DoubanFMContext.getInstance().getConfig(DownloadManagerConfig::class.java).getStorage(DoubanFMContext.getInstance()).dir,
        DoubanFMContext.getInstance().getConfig(StatisticsConfig::class.java).getStorage(DoubanFMContext.getInstance()).dir,
        DoubanFMContext.getInstance().getConfig(IPushManagerConfig::class.java).getPushStorage(DoubanFMContext.getInstance()).dir,

        // 统计
        DoubanFMContext.getInstance().getConfig(ITrackerConfig::class.java).storage.dir,

        DoubanFMContext.getInstance().getConfig(DeviceInfoConfig::class.java).storage.dir,

        DoubanFMContext.getInstance().getConfig(CdnConfig::class.java).storage.dir,

        DoubanFMContext.getInstance().getConfig(BackendMediaService::class.java).storage.dir,

        BaseContext.getInstance().getManager(SplashManager::class.java).storage.dir,

        BaseContext.getInstance().getManager(MooCoverManager::class.java).getStorage().dir
    )


}
