/*
 * JCE response struct holding code (tag 0), ts (tag 1), msg (tag 2), popup (tag 3) and a map at
 * tag 4 from string keys to Downstream entries. readFrom uses the static template map to decode
 * the nested Downstream values. writeTo always emits the numeric fields and skips msg and
 * downstreams when they are null, so tag numbers here must match the peer's definition.
 */
package com.lordaren.cyclone.support.jce.musicw;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class MusicwRsp extends JceStruct {

    /**
     * Single empty-key entry whose default Downstream tells the stream how to decode map values at
     * tag 4.
     */
    static Map<String, Downstream> cache_downstreams = new HashMap<>();

    static {
        Downstream downstream = new Downstream();
        cache_downstreams.put("", downstream);
    }

    public int code = 0;
    public long ts = 0L;
    public String msg = "";
    public int popup = 0;
    public Map<String, Downstream> downstreams = null;

    public MusicwRsp() {
    }

    public MusicwRsp(int code, long ts, String msg, int popup, Map<String, Downstream> downstreams) {
        this.code = code;
        this.ts = ts;
        this.msg = msg;
        this.popup = popup;
        this.downstreams = downstreams;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        // All five reads are optional, so absent tags do not fail the decode.
        code = _is.read(code, 0, false);
        ts = _is.read(ts, 1, false);
        msg = _is.readString(2, false);
        popup = _is.read(popup, 3, false);
        downstreams = (Map<String, Downstream>) _is.read(cache_downstreams, 4, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(code, 0);
        _os.write(ts, 1);
        // Only the reference fields can be null and are guarded; code, ts and popup are written
        // every time.
        if (null != msg) {
            _os.write(msg, 2);
        }
        _os.write(popup, 3);
        if (null != downstreams) {
            _os.write(downstreams, 4);
        }
    }

}
