package dordara.paradox.modules.media.list

/**
 * The list a player plays, as handed to the track-end callbacks (e.g. CloseTimingManager.onTrackEnded).
 */
interface MediaList
