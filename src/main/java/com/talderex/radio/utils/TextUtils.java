package com.talderex.radio.utils;

import java.text.NumberFormat;

public class TextUtils {
    public static String formatNum(int num){
    	/* 保留一位小数 */
    	NumberFormat nf = NumberFormat.getInstance();
    	nf.setMaximumFractionDigits(1);
        if(num <= 999){
        	return String.valueOf(num);
        } else {
	        if(num <= 9999){
	        	// Floating-point division keeps the fraction for the one decimal shown.
	        	float inter = num / 1000f;
	        	nf.setMinimumFractionDigits(1);
	        	return nf.format(inter) + "K";
	        } else {
	        	// Floating-point division with no minimum fraction digits set, so 25000 gives
	        	// "2.5W".
	        	float inter = (float)num / 10000;
	        	nf.format(inter);
	        	return nf.format(inter) + "W";
	        }
        }
    }
}
