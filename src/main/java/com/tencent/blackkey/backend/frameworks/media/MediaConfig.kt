package com.tencent.blackkey.backend.frameworks.media

import android.app.Service
import com.tencent.blackkey.backend.frameworks.statistics.path.PlayExtraInfo
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.media.persistence.MediaPlayDatabase
import com.tencent.blackkey.media.player.radio.Radio
import io.reactivex.Scheduler

/**
 * What the app sets for its media playback: when the play service may run, its sessions and
 * radios, its database and the schedulers the player's work runs on.
 */
interface MediaConfig {
    /** the scheduler that connecting to the player runs on **/
    val mediaControlScheduler: Scheduler

    /** the scheduler of the media session's work **/
    fun scheduler(): Scheduler

    /** the play uri form of song ids **/
    fun songIdUri(): SongIdUri

    /** whether stream encryption with an EKey may be used **/
    fun eKeyEncryptSwitch(): Boolean

    /** whether the play service may start its managers **/
    fun canStart(runtime: RuntimeContext): Boolean

    /** whether the play process's IPC service may run **/
    fun checkEnabled(runtime: RuntimeContext): Boolean

    fun afterPlayServiceCreate(runtime: RuntimeContext, service: Service)

    fun onPlayServiceDestroy(runtime: RuntimeContext)

    fun createRadio(id: Long): Radio

    /** the database of the stored play lists and their media **/
    fun database(): MediaPlayDatabase

    /** the play session of a play list that is no radio **/
    fun defaultPlaySessionId(): Long

    fun isRadioSession(sessionId: Long): Boolean

    fun isSessionValid(sessionId: Long): Boolean

    /** whether a radio session left from before must be reset before it is asked again **/
    fun shouldResetSession(sessionId: Long): Boolean

    fun buildPlayExtraInfo(fromPath: String?, radioId: Long): PlayExtraInfo

    fun isMainProcess(): Boolean

    fun isPlayProcess(): Boolean
}
