package dordara.wave;

/*
 * Idle, ready, and ended play state.
 * <p>
 * Use this to specify what is the play state like.
 */
public @interface PlayState {
    /**
     * Init-ed, but not yet ready to play.
     */
    int IDLE = 0;

    /**
     * Ready play.
     */
    int READY = 1;

    /**
     * Finished play.
     */
    int ENDED = 2;
}
