/*
 * Stand-in for the WNS client's push helper (the WNS client SDK is not served): reads the payloads
 * of a "wns.push.to.<package>" broadcast. The payloads travel as the string array extra
 * "push.data"; a broadcast of "push.type" 2 (the service was restarted) carries none.
 */
package lib.cyclone.core.adapter.wns;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;

public final class WnsPushParser {
    public static final String EXTRA_TYPE = "push.type";
    public static final String EXTRA_DATA = "push.data";
    public static final int TYPE_REBORN = 2;

    private WnsPushParser() {
    }

    /**
     * The payloads of the broadcast, or null when it carries none.
     */
    public static List<String> onWnsPushReceive(Intent intent) {
        if (intent.getIntExtra(EXTRA_TYPE, 0) == TYPE_REBORN) {
            return null;
        }
        String[] data = intent.getStringArrayExtra(EXTRA_DATA);
        if (data == null || data.length == 0) {
            return null;
        }
        return Arrays.asList(data);
    }
}
