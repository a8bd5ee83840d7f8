package sdk.cgi.base.host;

import java.util.Map;

/**
 * The hosts that one CGI host may be swapped for, by host type: 1 the primary, 2 the secondary,
 * any other type by its decimal string in {@link #hostsByType}. {@link #custom} holds the debug
 * settings' own entries.
 */
public class HostConfig {
    public final String host;
    public final String primaryHost;
    public final String secondaryHost;
    public final Map<String, String> hostsByType;
    public final String testUrl;
    public Map<String, String> custom;

    public HostConfig(String host, String primaryHost, String secondaryHost, Map<String, String> hostsByType, String testUrl) {
        this.host = host;
        this.primaryHost = primaryHost;
        this.secondaryHost = secondaryHost;
        this.hostsByType = hostsByType;
        this.testUrl = testUrl;
    }
}
