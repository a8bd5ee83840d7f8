/*
 * JCE struct for one reply entry, with code at tag 0, msg at tag 1, popup at tag 2 and an opaque
 * byte payload at tag 3. readFrom and writeTo must keep the same tag numbers, since that is how
 * the other side matches fields.
 */
package com.lordaren.cyclone.support.jce.musicw;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Downstream extends JceStruct {

    /**
     * One-byte template handed to the stream read of tag 3 so the stream knows a byte array is
     * expected there; it is shared by every instance.
     */
    static byte[] cache_data = new byte[1];

    static {
        cache_data[0] = (byte) 0;
    }

    public int code = 0;
    public String msg = "";
    public int popup = 0;
    public byte[] data = null;

    public Downstream() {
    }

    public Downstream(int code, String msg, int popup, byte[] data) {
        this.code = code;
        this.msg = msg;
        this.popup = popup;
        this.data = data;
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The false flag makes every tag optional, so a message lacking a field still decodes.
        code = _is.read(code, 0, false);
        msg = _is.readString(1, false);
        popup = _is.read(popup, 2, false);
        this.data = _is.read(cache_data, 3, false);

    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(code, 0);

        // msg and data are skipped when null, so the reader sees those tags as absent, while code
        // and popup are written every time.
        if (null != msg) {
            _os.write(msg, 1);
        }
        _os.write(popup, 2);

        if (null != data) {
            _os.write(data, 3);
        }
    }

}
