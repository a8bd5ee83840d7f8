/*
 * Computes a file's MD5 digest by streaming it through MessageDigest in 1 KB chunks and returning
 * the 16 bytes as 32 uppercase hex characters, or null if anything fails.
 */
package com.talderex.radio.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {
    private static final char[] HEX_DIGITS={
            '0','1','2','3','4','5','6','7',
            '8','9','A','B','C','D','E','F'
    };

    // 将byte数组转换成16进制的字符串
    private static String toHexString(byte[] ba){
        StringBuilder str = new StringBuilder(ba.length*2);
        for(int i=0; i<ba.length; i++){
            // Masking before the shift stops a negative byte's sign bits from reaching the index;
            // for example 0xC3 yields 'C' then '3'.
            str.append(HEX_DIGITS[(ba[i]&0xf0)>>>4]); // 取高4位的值
            str.append(HEX_DIGITS[ba[i]&0x0f]);
        }
        return str.toString();
    }

    public static String md5sum(String filename){
        InputStream fis = null;
        byte[] buffer = new byte[1024];
        int numRead = 0;
        MessageDigest md5;

        try{
            fis = new FileInputStream(filename);
            md5 = MessageDigest.getInstance("MD5");
            // read returns -1 at end of file; the loop also stops on a 0-byte read.
            while((numRead=fis.read(buffer)) > 0) {
                md5.update(buffer,0,numRead);
            }
            fis.close();
            return toHexString(md5.digest());
        } catch (Exception e) {
            System.out.println("error");
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
