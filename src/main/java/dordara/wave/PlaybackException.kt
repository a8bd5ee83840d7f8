package dordara.wave

/**
 * Playback failed (the player, its source or its service).
 */
open class PlaybackException(message: String, cause: Throwable?) : Exception(message, cause)
