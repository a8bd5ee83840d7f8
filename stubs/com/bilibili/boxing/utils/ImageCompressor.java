// Stand-in for Boxing (com.bilibili.boxing.utils.ImageCompressor): writes a JPEG copy of an image whose longer
// side is at most MAX_SIDE pixels into the picker's cache folder.
package com.bilibili.boxing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {
    private static final int MAX_SIDE = 1280;
    private final Context mContext;

    public ImageCompressor(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The copy, or null when the image cannot be read or written. */
    public File compress(File source) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        String dir = BoxingFileHelper.getCacheDir(mContext);
        if (bitmap == null || dir == null) {
            return null;
        }
        File out = new File(dir, "compress_" + source.getName().replaceAll("\\.\\w+$", "") + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            return out;
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
