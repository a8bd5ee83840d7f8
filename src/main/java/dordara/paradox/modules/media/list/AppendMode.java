package dordara.paradox.modules.media.list;

/**
 * Constants run 1 to 3, so zero is not an append mode.
 */
public @interface AppendMode {
    /**
     * Append new media after the current media.
     */
    int afterCurrentMedia = 1;

    /**
     * Append new media at the end of the list.
     */
    int atTheEnd = 2;

    /**
     * Replace the list.
     */
    int replace = 3;
}
