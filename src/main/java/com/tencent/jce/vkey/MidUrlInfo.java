package com.tencent.jce.vkey;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The URLs of one encrypted song file: for Wi-Fi and for mobile data, with the key that decrypts
 * the file (ekey) and the access key of the URL (vkey).
 */
public final class MidUrlInfo extends JceStruct {
    public String songmid = "";
    public String filename = "";
    public String wifiurl = "";
    public String flowurl = "";
    public String vkey = "";
    public String ekey = "";
    public int result = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(songmid, 0);
        os.write(filename, 1);
        os.write(wifiurl, 2);
        os.write(flowurl, 3);
        os.write(vkey, 4);
        os.write(ekey, 5);
        os.write(result, 6);
    }

    @Override
    public void readFrom(JceInputStream is) {
        songmid = is.read(songmid, 0, false);
        filename = is.read(filename, 1, false);
        wifiurl = is.read(wifiurl, 2, false);
        flowurl = is.read(flowurl, 3, false);
        vkey = is.read(vkey, 4, false);
        ekey = is.read(ekey, 5, false);
        result = is.read(result, 6, false);
    }
}
