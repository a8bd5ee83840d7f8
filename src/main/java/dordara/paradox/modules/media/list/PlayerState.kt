package dordara.paradox.modules.media.list

/**
 * The state of a play session's player.
 */
enum class PlayerState {
    IDLE,
    PREPARING,
    PLAYING,
    PAUSED,
    STOPPED,
    ERROR,
    RELEASED
}
