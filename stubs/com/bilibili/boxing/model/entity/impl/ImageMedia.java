// Stand-in for Boxing (com.bilibili.boxing.model.entity.impl.ImageMedia): a picked image, which can be
// compressed to a smaller copy, stripped of its EXIF data and added to the media store.
package com.bilibili.boxing.model.entity.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.utils.ImageCompressor;

import java.io.File;
import java.io.IOException;

public class ImageMedia extends BaseMedia {
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_ORIENTATION};

    private String mCompressPath;

    public ImageMedia(File file) {
        super(file.getAbsolutePath());
    }

    public ImageMedia(String path) {
        super(path);
    }

    /** The compressed copy when there is one, else the file itself. */
    public String getThumbnailPath() {
        return mCompressPath != null ? mCompressPath : mPath;
    }

    /** Writes a smaller copy; true when a usable file (the copy or the original) is there. */
    public boolean compress(ImageCompressor compressor) {
        File out = compressor.compress(new File(mPath));
        if (out != null) {
            mCompressPath = out.getAbsolutePath();
        }
        return new File(getThumbnailPath()).exists();
    }

    public void removeExif() {
        try {
            ExifInterface exif = new ExifInterface(getThumbnailPath());
            for (String tag : EXIF_TAGS) {
                exif.setAttribute(tag, null);
            }
            exif.saveAttributes();
        } catch (IOException | RuntimeException e) {
            // not a JPEG or not writable: nothing to strip
        }
    }

    public void saveMediaStore(ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, mPath);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
