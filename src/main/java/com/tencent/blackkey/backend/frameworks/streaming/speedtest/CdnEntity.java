package com.tencent.blackkey.backend.frameworks.streaming.speedtest;

import java.util.List;

/**
 * The CDN list the server hands out: the hosts, the free-flow hosts, the file each host is speed
 * tested with (one for wifi, one for mobile networks) and the vkey that goes with them.
 */
public class CdnEntity {
    public List<String> hosts;
    public List<String> freeFlowServers;
    public String testFile2g;
    public String testFileWifi;
    public String vkey;

    @Override
    public String toString() {
        return "CdnEntity{hosts=" + hosts + ", freeFlowServers=" + freeFlowServers + ", testFile2g=" + testFile2g
                + ", testFileWifi=" + testFileWifi + "}";
    }
}
