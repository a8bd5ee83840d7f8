package com.tencent.blackkey.backend.frameworks.media.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 播放状态，标记一个播放器真正的状态。
 */
@Retention(RetentionPolicy.SOURCE)
public @interface MediaPlayState {

    /**
     * 初始状态
     */
    int idle = 0;

    /**
     * 正在初始化
     */
    int preparing = 1;

    /**
     * 正在播放
     */
    int playing = 2;

    /**
     * 处于暂停状态
     */
    int paused = 3;

    /**
     * 已经播放结束
     */
    int ended = 4;

    /**
     * 正在缓冲
     */
    int buffering = 5;

}
