package com.qq.taf.jce;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

import java.io.Serializable;

/**
 * JCE structure on the TARS codec (same wire format): a struct writes and reads its fields by tag
 * through the JCE streams, which hand on to TARS.
 */
public abstract class JceStruct extends TarsStructBase implements Serializable {

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    @Override
    public final void writeTo(TarsOutputStream os) {
        writeTo(new JceOutputStream(os));
    }

    @Override
    public final void readFrom(TarsInputStream is) {
        readFrom(new JceInputStream(is));
    }
}
