package dordara.paradox.modules.media.list;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Offsets from the target: -1 before, 0 itself, +1 after; gone after compiling.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface GetDirection {
    /**
     * Get previous media of specified target media.
     */
    int previous = -1;

    /**
     * Get current media on specified target.
     */
    int current = 0;

    /**
     * Get next media of specified target media.
     */
    int next = 1;
}
