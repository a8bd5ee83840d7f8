package dordara.wave;

/**
 * A playback failure; it travels in PlayErrorEvent as a Serializable.
 */
public class PlaybackException extends Exception {
    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
