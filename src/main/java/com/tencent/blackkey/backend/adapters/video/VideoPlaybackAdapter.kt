package com.tencent.blackkey.backend.adapters.video

import com.tencent.blackkey.backend.frameworks.media.video.VideoPlaybackManager

/**
 * The app's VideoPlaybackManager (see ModularConfigMapping).
 */
class VideoPlaybackAdapter : VideoPlaybackManager
