package dordara.wave;

/**
 * A playback failure; it travels in PlayErrorEvent as a Serializable. The player's codes
 * (errorType, errorCode, extraCode) are 0 where the failure carries none.
 */
public class PlaybackException extends Exception {
    public final int errorType;
    public final int errorCode;
    public final int extraCode;

    public PlaybackException(String message, Throwable cause) {
        this(0, 0, 0, message, cause);
    }

    public PlaybackException(int errorType, int errorCode, int extraCode, String message, Throwable cause) {
        super(message, cause);
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.extraCode = extraCode;
    }
}
