package dordara.paradox.modules.media.list;

/**
 * Zero means unspecified, so an unset int selects the default repeat mode.
 */
public @interface RepeatMode {
    /**
     * If not specified. Use default repeat mode.
     */
    int unspecified = 0;

    /**
     * Repeat current track.
     */
    int track = 1;

    /**
     * Repeat whole list.
     */
    int list = 2;

    /**
     * Repeat none.
     */
    int none = 3;
}
