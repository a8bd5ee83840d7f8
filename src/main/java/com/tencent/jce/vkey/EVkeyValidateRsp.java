/*
 * JCE struct for the answer. writeTo and readFrom use tags 0 to 3 in the same order, and every
 * read is optional.
 */
package com.tencent.jce.vkey;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Answer to {@link EVkeyValidateReq}: the URLs of each file, how long they stay valid (seconds)
 * and a message.
 */
public final class EVkeyValidateRsp extends JceStruct {
    /**
     * Sample list that the static block below fills with one MidUrlInfo. JceInputStream takes the
     * element type of a list from its first element, so it needs that element to decode
     * midurlinfo.
     */
    private static final ArrayList<MidUrlInfo> cache_midurlinfo = new ArrayList<>();

    static {
        cache_midurlinfo.add(new MidUrlInfo());
    }

    public ArrayList<MidUrlInfo> midurlinfo = new ArrayList<>();
    public String msg = "";
    public int expiration = 0;
    public int retcode = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(midurlinfo, 0);
        os.write(msg, 1);
        os.write(expiration, 2);
        os.write(retcode, 3);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream is) {
        // The stream returns the decoded list as a plain Object, which is why the unchecked cast
        // is needed.
        midurlinfo = (ArrayList<MidUrlInfo>) is.read(cache_midurlinfo, 0, false);
        msg = is.read(msg, 1, false);
        expiration = is.read(expiration, 2, false);
        retcode = is.read(retcode, 3, false);
    }
}
