package com.tencent.blackkey.backend.frameworks.media.video

/**
 * The app's settings of video playback, bound in ModularConfigMapping. Nothing asks it for
 * anything yet, so it names no members.
 */
interface VideoPlaybackManager
