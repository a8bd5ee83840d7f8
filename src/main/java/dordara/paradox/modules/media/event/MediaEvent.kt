package dordara.paradox.modules.media.event

/**
 * An event of the media player; timestamp (System.nanoTime()) orders events of one kind.
 */
interface MediaEvent {
    val timestamp: Long
}
