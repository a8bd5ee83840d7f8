/*
 * Defines the contract of the playback manager. Callers initialize it for a session, optionally
 * resuming playback, and then query the play list, position, duration, progress and buffering
 * state. Playback is driven by passing request objects to the overloaded mediaRequest methods.
 * Control, progress, delete, start, index-change and generic requests return a MediaPlayResponse,
 * while audio-effect, media-attribute and local-info updates return nothing. Events are delivered
 * through eventDispatcher. defaultQuality, shiftMode and repeatMode are read-write settings.
 * getSiblingMedia takes a direction and a maximum count and returns a list of PlayMediaInfo.
 */
package com.tencent.blackkey.backend.frameworks.media

import android.net.Uri
import com.tencent.blackkey.backend.frameworks.media.event.EventDispatcher
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.component.song.definition.SongType
import dordara.paradox.data.entity.PlayMediaInfo
import proguard.annotation.Keep

@Keep
interface IMediaPlayManager : IManager {
    /** 事件分发 **/
    val eventDispatcher: EventDispatcher

    /**
     * 初始化, resume为true时恢复播放
     */
    fun init(sessionId: Long, resume: Boolean)

    /** 返回播放列表中id映射 **/
    fun findPlayIdBySongId(sessionId: Long = -1, songId: Long, songType: SongType, extra: String = ""): Long

    /** 返回指定id的PlayMediaInfo **/
    fun findByPlayMediaId(mediaId: Long): PlayMediaInfo?

    fun clearAll()

    fun getSiblingMedia(direction: Int, max: Int): List<PlayMediaInfo>

    /** 当前播放位置 **/
    val currentPlayPosition: Int

    /** 最后使用的SessionId **/
    val lastSessionId: Long

    /** 列表长度**/
    val playListSize: Int

    /** 返回当前媒体时长 **/
    val mediaDuration: Long

    /** 源的长度 **/
    val sourceLength: Long

    /** 当前播放的进度 **/
    val currentProgress: Long

    /** 缓冲进度 **/
    val sourceLastLoadedPercent: Float

    /** 是否是播放状态 **/
    fun isPlayingState(): Boolean

    /**
     * 是否有缓存
     * @param uri Uri
     * @return Boolean
     */
    fun isCached(uri: Uri): Boolean

    /** 获取播放列表 **/
    fun getPlayList(): List<PlayMediaInfo>

    /** 获取音效session **/
    fun getAudioSessionId(): Int

    /** 默认播放码率 **/
    var defaultQuality: Int

    /** 获取播放列表名字 **/
    fun getPlayListName(): String

    /** 顺序模式 **/
    var shiftMode: Int

    /** 循环模式 **/
    var repeatMode: Int

    /** 控制request，播放控制 **/
    fun mediaRequest(request: PlaybackControlRequest): MediaPlayResponse

    /** 控制request，播放控制 **/
    fun mediaRequest(request: PlayProgressControlRequest): MediaPlayResponse

    /** 删除播放媒体 **/
    fun mediaRequest(request: DeletePlayMediaRequest): MediaPlayResponse

    /** 开始播放 **/
    fun mediaRequest(request: StartPlayRequest): MediaPlayResponse

    /** change index request **/
    fun mediaRequest(request: ChangeIndexRequest): MediaPlayResponse

    /** 音效 **/
    fun mediaRequest(request: AudioEffectRequest)

    /** 更新媒体属性 **/
    fun mediaRequest(request: UpdateMediaAttributeRequest)

    /** 更新本地信息 **/
    fun mediaRequest(request: UpdateLocalInfoRequest)

    /** 媒体请求 **/
    fun mediaRequest(request: MediaRequest): MediaPlayResponse
}
