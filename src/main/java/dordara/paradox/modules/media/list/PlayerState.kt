package dordara.paradox.modules.media.list

/**
 * States of the player of a play session (PlaySessionStateEvent carries the old and the new one).
 */
enum class PlayerState {
    IDLE,
    PREPARING,
    PLAYING,
    PAUSED,
    STOPPED,
    COMPLETED,
    ERROR
}
