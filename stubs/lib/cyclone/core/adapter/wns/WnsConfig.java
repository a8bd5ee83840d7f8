/*
 * Stand-in for the WNS channel's start settings (the WNS client SDK is not served): the values
 * that the app hands to the channel before it starts.
 */
package lib.cyclone.core.adapter.wns;

public class WnsConfig {
    public int appId;
    public String packageName;
    public int ct;
    public String tag;
    public String bundleId;
    public int capMockId;
}
