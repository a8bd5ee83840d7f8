/*
 * Groups int constants, numbered 1 to 5, that classify media playback failures, from an unknown
 * error to an unsupported control or a media ID that was not updated.
 */
package com.tencent.blackkey.backend.frameworks.media.statistics;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.Retention;

@Retention(AnnotationRetention.SOURCE)
public @interface MediaPlayErrorCodes {
    int UNKNOWN = 1; //未知
    int NO_MEDIA = 2; //无有效的媒体
    int SET_PLAYLIST_EXCEPTION = 3; //setPlaylist接口抛出异常

    int UNSUPPORTED_CONTROL = 4; //不支持的播放控制
    int MEDIA_ID_NOT_UPDATED = 5; //mediaId没有更新
}
