// Stand-in for the in-house Rexxar web container library: the hosts whose web resources the container may
// serve from its local cache.
package com.talderex.rexxar.resourceproxy;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ResourceProxy {
    private static final ResourceProxy INSTANCE = new ResourceProxy();
    private final List<String> proxyHosts = new ArrayList<>();

    public static ResourceProxy getInstance() {
        return INSTANCE;
    }

    public synchronized void addProxyHosts(List<String> hosts) {
        for (String host : hosts) {
            if (!proxyHosts.contains(host)) {
                proxyHosts.add(host);
            }
        }
    }

    public synchronized boolean shouldProxy(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && proxyHosts.contains(host);
    }
}
