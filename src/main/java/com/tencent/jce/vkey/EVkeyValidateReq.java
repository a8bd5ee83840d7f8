/*
 * JCE struct for the key-validation request. writeTo and readFrom use the same tags, 0 to 6, in
 * the same order, and every read is optional, so a missing tag leaves the field at its current
 * value.
 */
package com.tencent.jce.vkey;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Request for the play or download URLs of encrypted song files: one entry per file, in the
 * parallel arrays songmid, songtype and filename.
 */
public final class EVkeyValidateReq extends JceStruct {
    /**
     * Sample array that tells JceInputStream to decode songmid and filename as arrays of strings;
     * its element only marks the type and is never used as data.
     */
    private static final String[] cache_strings = new String[]{""};
    public String uin = "";
    public String guid = "";
    public String[] songmid = new String[0];
    public int[] songtype = new int[0];
    public String[] filename = new String[0];
    public int ctx = 0;
    public int downloadfrom = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(uin, 0);
        os.write(guid, 1);
        os.write(songmid, 2);
        os.write(songtype, 3);
        os.write(filename, 4);
        os.write(ctx, 5);
        os.write(downloadfrom, 6);
    }

    @Override
    public void readFrom(JceInputStream is) {
        uin = is.read(uin, 0, false);
        guid = is.read(guid, 1, false);
        songmid = is.read(cache_strings, 2, false);
        songtype = is.read(songtype, 3, false);
        filename = is.read(cache_strings, 4, false);
        ctx = is.read(ctx, 5, false);
        downloadfrom = is.read(downloadfrom, 6, false);
    }
}
