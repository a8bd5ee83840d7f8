package lib.cyclone.core.adapter;

import lib.cyclone.core.cgi.router.WnsCgiRouter;

/**
 * The channels that the request layer may send through besides plain HTTP; each is set by at most
 * one initiator at start.
 */
public class CycloneAdapter {
    private volatile WnsCgiRouter wns;

    public WnsCgiRouter getWns() {
        return wns;
    }

    public void setWns(WnsCgiRouter wns) {
        this.wns = wns;
    }
}
