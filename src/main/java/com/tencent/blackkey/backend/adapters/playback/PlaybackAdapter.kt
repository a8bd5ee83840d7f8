/*
 * Supplies the media framework's settings for the player from one MediaConfig: schedulers, the
 * song id uri, the play-list database, new radios and the rules for session ids. A session id is
 * -1 for the default play list and positive for a radio, and every other id is invalid. The
 * database and the control scheduler are built lazily on first use, then shared by all callers of
 * this instance.
 */
package com.tencent.blackkey.backend.adapters.playback

import android.app.Service
import androidx.room.Room
import com.tencent.blackkey.backend.config.MediaType
import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.backend.frameworks.media.SongIdUri
import com.tencent.blackkey.backend.frameworks.statistics.path.PlayExtraInfo
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.media.persistence.MediaPlayDatabase
import com.tencent.blackkey.media.player.radio.Radio
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

/**
 * The app's MediaConfig: the player runs in the play process; every session other than the
 * default play list is a radio whose session id is the radio id; radios are the server's stations
 * (MOORadio); the play lists are stored in the "media_play" database.
 */
class PlaybackAdapter : MediaConfig {
    /**
     * The one SongIdUri with scheme "bk"; songIdUri() returns it and every radio from createRadio
     * is given it.
     */
    private val songIdUri = SongIdUri(SCHEME)

    /**
     * Built on the first database() call from the root context. Migrations are applied when an
     * older schema is found. allowMainThreadQueries lets Room queries run on the main thread
     * without Room throwing.
     */
    private val database: MediaPlayDatabase by lazy {
        Room.databaseBuilder(BaseContext.instance().rootContext, MediaPlayDatabase::class.java, DB_NAME)
                .addMigrations(*MediaPlayDatabase.migrations)
                .allowMainThreadQueries()
                .build()
    }

    override val mediaControlScheduler: Scheduler by lazy {
        // A single thread named "media_control", so control work runs one task at a time in the
        // order it was submitted.
        Schedulers.from(Executors.newSingleThreadExecutor { Thread(it, "media_control") })
    }

    override fun scheduler(): Scheduler = AndroidSchedulers.mainThread()

    override fun songIdUri(): SongIdUri = songIdUri

    /** on; the EKey decryptor library must still be loaded (AudioStreamEKeyEncryptController) **/
    override fun eKeyEncryptSwitch(): Boolean = true

    /**
     * Same check as checkEnabled, so outside the play process the player neither starts nor counts
     * as enabled.
     */
    override fun canStart(runtime: RuntimeContext): Boolean = runtime.processInfo.isPlayProcess

    override fun checkEnabled(runtime: RuntimeContext): Boolean = runtime.processInfo.isPlayProcess

    override fun afterPlayServiceCreate(runtime: RuntimeContext, service: Service) {
        L.i(TAG, "[afterPlayServiceCreate] ${service.javaClass.simpleName} in ${runtime.processInfo.processName()}")
    }

    override fun onPlayServiceDestroy(runtime: RuntimeContext) {
        L.i(TAG, "[onPlayServiceDestroy] ${runtime.processInfo.processName()}")
    }

    /**
     * Each call builds a new MOORadio, but all of them share the one songIdUri.
     */
    override fun createRadio(id: Long): Radio = MOORadio(id, BaseContext.instance(), songIdUri)

    override fun database(): MediaPlayDatabase = database

    override fun defaultPlaySessionId(): Long = DEFAULT_PLAY_SESSION_ID

    /**
     * Example: 42 is a radio; -1 and 0 are not.
     */
    override fun isRadioSession(sessionId: Long): Boolean = sessionId > 0

    /**
     * Example: -1 and 7 are valid; 0 and -2 are not.
     */
    override fun isSessionValid(sessionId: Long): Boolean =
            sessionId == DEFAULT_PLAY_SESSION_ID || isRadioSession(sessionId)

    /** a radio left playing is started afresh when another radio is asked for **/
    override fun shouldResetSession(sessionId: Long): Boolean = isRadioSession(sessionId)

    /**
     * sourceType is RADIO's id, 2, and sourceId is the radio id.
     */
    override fun buildPlayExtraInfo(fromPath: String?, radioId: Long): PlayExtraInfo =
            PlayExtraInfo(fromPath = fromPath, sourceType = MediaType.RADIO.id, sourceId = radioId)

    override fun isMainProcess(): Boolean = BaseContext.instance().processInfo.isMainProcess

    override fun isPlayProcess(): Boolean = BaseContext.instance().processInfo.isPlayProcess

    companion object {
        private const val TAG = "PlaybackAdapter"
        private const val SCHEME = "bk"
        private const val DB_NAME = "media_play"
        const val DEFAULT_PLAY_SESSION_ID = -1L
    }
}
