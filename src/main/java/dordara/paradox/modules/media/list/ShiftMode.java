package dordara.paradox.modules.media.list;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Unlike RepeatMode, unspecified is 1 here, so zero matches no shift mode.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ShiftMode {
    /**
     * If not specified. Use default shift mode.
     */
    int unspecified = 1;

    /**
     * Make it ordered.
     */
    int ordered = 2;

    /**
     * Make it shuffled.
     */
    int shuffle = 3;
}
