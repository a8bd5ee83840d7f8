/*
 * Finds a cover bitmap for a local song by asking the media store for up to two content URIs in
 * turn. getArtwork chooses the URIs and stops at the first that decodes. decode opens each URI
 * read-only, turns any failure into null and closes the descriptor on every path, so callers only
 * need to test the wrapper's bitmap.
 */
package com.talderex.radio.utils;

import android.content.ContentUris;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.talderex.radio.mediaplayer.CoverBitmapPathWrapper;

import java.io.FileDescriptor;

/**
 * Covers of songs on the device, from the media store.
 */
public class MusicUtils {

    /**
     * Album art table of the external volume; appending an album id names that album's cover.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * The album's cover when the media store has one (albumId >= 0), else the art embedded in the
     * song file; the wrapper's bitmap stays null when neither exists.
     */
    public static CoverBitmapPathWrapper getArtwork(Context context, long songId, long albumId) {
        CoverBitmapPathWrapper wrapper = new CoverBitmapPathWrapper();
        ContentResolver resolver = context.getContentResolver();
        if (albumId >= 0) {
            Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
            Bitmap bm = decode(resolver, uri);
            if (bm != null) {
                // The uri is set only together with the bitmap, so a non-null uri always comes
                // with a decoded cover.
                wrapper.uri = uri;
                wrapper.bitmap = bm;
                return wrapper;
            }
        }
        if (songId >= 0) {
            // Per-song art path built by hand; a negative songId skips this lookup.
            Uri uri = Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
            Bitmap bm = decode(resolver, uri);
            if (bm != null) {
                wrapper.uri = uri;
                wrapper.bitmap = bm;
            }
        }
        // Every path returns this wrapper, so the result is never null; only its fields may be.
        return wrapper;
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri) {
        ParcelFileDescriptor pfd = null;
        try {
            pfd = resolver.openFileDescriptor(uri, "r");
            // A null descriptor counts the same as no art.
            if (pfd == null) {
                return null;
            }
            FileDescriptor fd = pfd.getFileDescriptor();
            return BitmapFactory.decodeFileDescriptor(fd);
        } catch (Exception e) {
            // A missing file, a denied read or a bad URI all end here as null, so getArtwork moves
            // on to the next URI.
            return null;
        } finally {
            // The bitmap is decoded before the finally block runs, so closing here cannot cut the
            // read short.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
