// Stand-in for the native side of the GIF library (libpl_droidsonroids_gif, an Android-only native decoder that does
// not load on the JVM), for every run under Robolectric, this program's host: src/test/resources/robolectric.properties
// names this shadow for the native methods of pl.droidsonroids.gif.GifInfoHandle (its Java side runs as written;
// System.loadLibrary is Robolectric's no-op in that package). It opens a GIF from its bytes and answers its size from
// the GIF's header; it renders no frames (a plain stand-in for a renderer: a drawable keeps its blank first frame).
package pl.droidsonroids.gif.stub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import pl.droidsonroids.gif.GifError;
import pl.droidsonroids.gif.GifIOException;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class GifInfoHandleNative {
    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Long, int[]> sizes = new ConcurrentHashMap<>(); // handle -> {width, height}

    /** The library's own error (its constructor is the library's, package-private). */
    private static GifIOException error(GifError reason, String message) {
        try {
            Constructor<GifIOException> constructor = GifIOException.class.getDeclaredConstructor(int.class, String.class);
            constructor.setAccessible(true);
            return constructor.newInstance(reason.getErrorCode(), message);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A handle for the GIF whose first bytes are given: its logical screen size from the header. */
    private static long open(byte[] header) throws GifIOException {
        if (header.length < 10 || header[0] != 'G' || header[1] != 'I' || header[2] != 'F') {
            throw error(GifError.OPEN_FAILED, "not a GIF");
        }
        int width = (header[6] & 0xff) | (header[7] & 0xff) << 8;
        int height = (header[8] & 0xff) | (header[9] & 0xff) << 8;
        long handle = handles.incrementAndGet();
        sizes.put(handle, new int[]{width, height});
        return handle;
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) throws GifIOException {
        return open(bytes);
    }

    @Implementation
    protected static long openStream(InputStream stream) throws GifIOException {
        try {
            byte[] header = new byte[10];
            int read = 0;
            for (int n; read < header.length && (n = stream.read(header, read, header.length - read)) > 0; ) {
                read += n;
            }
            return open(header);
        } catch (IOException e) {
            throw error(GifError.READ_FAILED, e.getMessage());
        }
    }

    @Implementation
    protected static long openFile(String path) throws GifIOException {
        try {
            return open(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            throw error(GifError.OPEN_FAILED, e.getMessage());
        }
    }

    /**
     * The descriptor's own number in this process (the JVM's field; java.io is opened to the tests): the library
     * duplicates it into a descriptor its native side makes, which there is none of here.
     */
    @Implementation
    protected static int getNativeFileDescriptor(FileDescriptor fd, boolean closeOriginal) throws GifIOException {
        try {
            Field number = FileDescriptor.class.getDeclaredField("fd");
            number.setAccessible(true);
            return number.getInt(fd);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw error(GifError.OPEN_FAILED, e.getMessage());
        }
    }

    /** The file or pipe behind a descriptor of this process (Linux's /proc/self/fd), read from the offset on. */
    @Implementation
    protected static long openNativeFileDescriptor(int fd, long offset) throws GifIOException {
        try (InputStream in = new FileInputStream("/proc/self/fd/" + fd)) {
            for (long left = offset; left > 0; ) {
                long skipped = in.skip(left);
                if (skipped <= 0) {
                    break;
                }
                left -= skipped;
            }
            return openStream(in);
        } catch (IOException e) {
            throw error(GifError.OPEN_FAILED, e.getMessage());
        }
    }

    @Implementation
    protected static int getWidth(long handle) {
        return sizes.get(handle)[0];
    }

    @Implementation
    protected static int getHeight(long handle) {
        return sizes.get(handle)[1];
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return 1;
    }

    /** No frame is drawn, and none follows. */
    @Implementation
    protected static long renderFrame(long handle, android.graphics.Bitmap frame) {
        return -1;
    }

    @Implementation
    protected static void free(long handle) {
        sizes.remove(handle);
    }
}
