package dordara.paradox.modules.media.event

/**
 * An event of the media module, stamped with the System.nanoTime() it happened at.
 */
interface MediaEvent {
    val timestamp: Long
}
