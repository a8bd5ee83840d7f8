package com.talderex.radio.utils;

import java.text.NumberFormat;

public class TextUtils {
    public static String formatNum(int num){
    	/* 保留一位小数 */
    	NumberFormat nf = NumberFormat.getInstance();
        if(num <= 999){
        	return String.valueOf(num);
        } else {
	        if(num <= 9999){
	        	// The integer division happens before the float conversion, so 1999 gives "1.0K".
	        	float inter = num / 1000;
	        	nf.setMinimumFractionDigits(1);
	        	return nf.format(inter) + "K";
	        } else {
	        	// This is integer division with no minimum fraction digits set, so 25000 gives
	        	// "2W".
	        	float inter = (float)(num / 10000);
	        	nf.format(inter);
	        	return nf.format(inter) + "W";
	        }
        }
    }
}
