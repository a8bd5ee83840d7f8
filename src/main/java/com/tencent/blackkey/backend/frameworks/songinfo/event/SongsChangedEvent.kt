package com.tencent.blackkey.backend.frameworks.songinfo.event

import com.tencent.component.song.SongInfo

/**
 * Songs that were saved with changes, by the name of each changed column.
 */
class SongsChangedEvent(val changes: Map<String, Set<SongInfo>>)
