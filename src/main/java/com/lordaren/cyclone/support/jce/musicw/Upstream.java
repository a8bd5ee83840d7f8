/*
 * JCE struct naming one remote call: service at tag 0, method at tag 1 and an opaque byte
 * parameter at tag 2. MusicwReq nests these as values of its upstreams map, and every field is
 * optional on read and skipped on write when null.
 */
package com.lordaren.cyclone.support.jce.musicw;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Upstream extends JceStruct {

    /**
     * One-byte template telling the stream that tag 2 holds a byte array; shared by all instances.
     */
    static byte[] cache_param = new byte[1];

    static {
        cache_param[0] = (byte) 0;
    }

    public String service = "";
    public String method = "";
    public byte[] param = null;

    public Upstream() {
    }

    public Upstream(String service, String method, byte[] param) {
        this.service = service;
        this.method = method;
        this.param = param;
    }

    @Override
    public void readFrom(JceInputStream _is) {
        service = _is.readString(0, false);
        method = _is.readString(1, false);
        param = _is.read(cache_param, 2, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Each field is guarded separately, so any of them may be omitted from the encoded struct.
        if (null != service) {
            _os.write(service, 0);
        }
        if (null != method) {
            _os.write(method, 1);
        }
        if (null != param) {
            _os.write(param, 2);
        }
    }

}
