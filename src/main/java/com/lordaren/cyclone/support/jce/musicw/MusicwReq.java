/*
 * JCE request struct carrying two maps: comm, a string-to-string map at tag 0, and upstreams at
 * tag 1, which maps a string key to an Upstream call description. Decoding relies on the static
 * template maps to learn the key and value types, and encoding omits whichever map is null.
 */
package com.lordaren.cyclone.support.jce.musicw;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class MusicwReq extends JceStruct {

    /**
     * Each template holds one entry under an empty key purely so the stream can see the element
     * types; cache_upstreams' default Upstream tells it to decode nested values as Upstream
     * structs.
     */
    static Map<String, String> cache_comm;
    static Map<String, Upstream> cache_upstreams;

    static {
        cache_comm = new HashMap<>();
        cache_comm.put("", "");

        cache_upstreams = new HashMap<>();
        Upstream upstream = new Upstream();
        cache_upstreams.put("", upstream);


    }

    public Map<String, String> comm = null;
    public Map<String, Upstream> upstreams = null;

    public MusicwReq() {
    }

    public MusicwReq(Map<String, String> comm, Map<String, Upstream> upstreams) {
        this.comm = comm;
        this.upstreams = upstreams;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        // The casts are unchecked because read returns the template's static type; the maps are
        // only as well typed as the incoming data.
        comm = (Map<String, String>) _is.read(cache_comm, 0, false);
        upstreams = (Map<String, Upstream>) _is.read(cache_upstreams, 1, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // A null map is left out of the output rather than written as empty, so a reader gets its
        // field back as null.
        if (null != comm) {
            _os.write(comm, 0);
        }
        if (null != upstreams) {
            _os.write(upstreams, 1);
        }
    }

}
