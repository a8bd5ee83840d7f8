package com.talderex.ad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

public class ImageUtils {
	private static final String TAG = "ImageUtils";
	private static final String SUFFIX = ".png";

	public static String getImageFilePath(Context context, String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl)) {
			final String dir = FileCache.getFileDir(context);
			// The file name comes from DigestUtils.md5Hex of the URL, so a given URL always maps
			// to the same file; a null or empty URL gives a null path.
			final String fileName = DigestUtils.md5Hex(imageUrl) + SUFFIX;
			return String.format("%s%s%s", dir, File.separator, fileName);
		}
		return null;
	}

	public static File getImageFile(Context context, String imageUrl) {
		final String filePath = getImageFilePath(context, imageUrl);
		if(!TextUtils.isEmpty(filePath)){
			return new File(filePath);
		}
		return null;
	}
	
	/**
	 * 解析本地原始图片到Bitmap中.
	 * @param filePath 文件路径.
	 * @return 解析后的图片.
	 */
	public static Bitmap decodeBitmapFromResource(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();

		// This is a full-size decode with bounds-only off and no subsampling, so memory use
		// matches the whole image. BitmapFactory returns null when the file is missing or cannot
		// be decoded.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		if(bitmap != null){
			L.d(TAG, "decode bitmap, source"
					+" bitmap width=" + bitmap.getWidth()
					+", height=" + bitmap.getHeight());
		}
		return bitmap;
	} 
	
	/**
	 * 把 Bitmap 缩放到指定的尺寸.
	 * @param bitmap 指定的bitmap.
	 * @param maxw 最大宽度.
	 * @param maxh 最大高度.
	 * @return 缩放后的图片.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int maxw, int maxh) {
	    int w = bitmap.getWidth();
	    int h = bitmap.getHeight();
	    float scalew = ((float)maxw) / w;
	    float scaleh = ((float)maxh) / h;

	    // 取较大的缩放比例, 使图片覆盖指定尺寸
	    float scale = Math.max(scalew, scaleh);
	    // 只缩小, 不放大
	    if (!(scale >= 1.0f)) {
	        // Example: fitting 800x600 into 400x400 gives scales of 0.5 and 0.667, and the larger
	        // one yields 533x400 after truncation. When the scale is 1 or more, the same bitmap
	        // object is returned unscaled, and filter=false skips bilinear filtering.
	        bitmap = Bitmap.createScaledBitmap(bitmap,
	                (int) (w * scale), (int) (h * scale), false);
	    }
	    if(bitmap != null){
	    	L.d(TAG, "scale bitmap"
					+", ratio=" + scale
	    		+", dest bitmap width=" + bitmap.getWidth()
				+", height=" + bitmap.getHeight());
	    }
	    return bitmap;
	}

}
