/*
 * Builds the app-wide BaseContext from the Application. Before the superclass is constructed,
 * companion helpers work out this process's name and the play process, and read the version and
 * manifest meta-data into an AppEnv. They also create the config and manager mappings by
 * reflection from the class names in the GenerateFactory annotation. The companion's several
 * static getters all return the one instance held by BaseContext, cast to this class.
 */
package com.tencent.blackkey.backend.adapters.modular

import android.app.Application
import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Process
import com.tencent.blackkey.common.frameworks.moduler.GenerateFactory
import com.tencent.blackkey.common.frameworks.runtime.AppEnv
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.ConfigMappingInitializer
import com.tencent.blackkey.common.frameworks.runtime.ManagerMappingInitializer
import com.tencent.blackkey.common.frameworks.runtime.ProcessInfo
import java.io.File

/**
 * The app's runtime: the process it runs in, its environment, and the config and manager mappings
 * the GenerateFactory annotation names.
 */
@GenerateFactory(
        configMappingClassName = "com.tencent.blackkey.backend.adapters.modular.ModularConfigMapping",
        managerMappingClassName = "com.tencent.blackkey.backend.adapters.modular.ModularManagerMapping"
)
/**
 * These arguments are computed before BaseContext initializes, so they can use only the
 * Application. Each mapping class must exist under the annotated name and have a no-argument
 * constructor, or construction fails.
 */
class DoubanFMContext(application: Application) : BaseContext(
        application,
        processInfoOf(application),
        envOf(application),
        emptyList(),
        mappingOf(DoubanFMContext::class.java.getAnnotation(GenerateFactory::class.java)!!.configMappingClassName),
        mappingOf(DoubanFMContext::class.java.getAnnotation(GenerateFactory::class.java)!!.managerMappingClassName)
) {
    /** How this start relates to earlier ones. */
    val appStartUpInfo
        get() = appInstallInfo

    companion object {
        /** The deep links of the app: doubanradio://douban.fm/... */
        private const val SCHEME = "doubanradio"
        private const val HOST = "douban.fm"

        /** The service that hosts playback; its process is the play process. */
        private const val PLAY_SERVICE = "com.tencent.blackkey.backend.adapters.ipc.MusicIPCService"

        /**
         * Each read fetches BaseContext.instance anew and casts it, and the cast throws if that
         * instance is of another class. JvmName renames the Java getter to instanceOf so it does
         * not clash with the instance() function below.
         */
        val instance: DoubanFMContext
            @JvmName("instanceOf")
            get() = BaseContext.instance as DoubanFMContext

        @JvmStatic
        fun get(): DoubanFMContext = instance

        @JvmStatic
        fun getInstance(): DoubanFMContext = instance

        @JvmStatic
        fun ins(): DoubanFMContext = instance

        @JvmStatic
        fun instance(): DoubanFMContext = instance

        @Suppress("UNCHECKED_CAST")
        private fun <T> mappingOf(className: String): T = Class.forName(className).newInstance() as T

        /**
         * From API 28 the name comes straight from Application. Before that, this pid is looked up
         * among the running processes, falling back to the package name when the list is null or
         * has no match.
         */
        private fun processNameOf(application: Application): String =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName()
                else (application.getSystemService(android.content.Context.ACTIVITY_SERVICE) as android.app.ActivityManager)
                        .runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName ?: application.packageName

        /**
         * The play process is the one the manifest gives the play service; without such a service,
         * or without a process of its own, the main process plays too.
         */
        private fun processInfoOf(application: Application): ProcessInfo {
            // A missing service throws NameNotFoundException, which becomes null, and the Elvis
            // then falls back to the package name.
            val playProcess = try {
                application.packageManager.getServiceInfo(ComponentName(application, PLAY_SERVICE), 0).processName
            } catch (e: PackageManager.NameNotFoundException) {
                null
            } ?: application.packageName
            return ProcessInfo(processNameOf(application), application.packageName, playProcess)
        }

        private fun envOf(application: Application): AppEnv {
            val pm = application.packageManager
            val packageInfo = pm.getPackageInfo(application.packageName, 0)
            // metaData is null when the manifest declares none; an empty Bundle lets every lookup
            // below fall through to its default.
            val metaData: Bundle = pm.getApplicationInfo(application.packageName, PackageManager.GET_META_DATA).metaData ?: Bundle()
            @Suppress("DEPRECATION")
            val versionNumber = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
            val versionName = packageInfo.versionName ?: ""
            // Values are read with get and toString, so a number in the manifest still becomes
            // text. channelName defaults to the channel id, and the channel id defaults to
            // "default".
            val channelId = metaData.get("channel")?.toString() ?: "default"
            // The user agent is the package name and version name followed by the http.agent
            // system property; trim drops the trailing space when that property is missing. ct
            // uses getInt, which gives 0 when the entry is absent or not an int.
            return AppEnv(
                    debug = application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0,
                    versionName = versionName,
                    versionNumber = versionNumber,
                    revision = metaData.get("revision")?.toString() ?: "",
                    scheme = SCHEME,
                    host = HOST,
                    channel = AppEnv.Channel(channelId, metaData.get("channelName")?.toString() ?: channelId),
                    ct = metaData.getInt("ct", 0),
                    tmeAppId = metaData.get("tmeAppId")?.toString() ?: "",
                    userAgent = "${application.packageName}/$versionName ${System.getProperty("http.agent") ?: ""}".trim(),
                    externalStorageRootDirName = application.packageName,
                    extraLogFileDir = File(application.filesDir, "log").path
            )
        }
    }
}
