// Stand-in for PackerNg of packer-ng-plugin's helper library (com.mcxiaoke.packer-ng:helper, not
// served by Maven Central): reads the distribution channel that the packaging step writes into
// the installed APK's signing block, under block id 0x7a786b21, as "channel=<name>" text (the
// whole text is the channel when it has no such key). An APK without that block, or one that
// cannot be read, throws, so the caller falls back to its manifest value.
package com.mcxiaoke.packer.helper;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public final class PackerNg {

    private static final int CHANNEL_BLOCK_ID = 0x7a786b21;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"
    private static final int EOCD_MIN_SIZE = 22;

    private PackerNg() {
    }

    /**
     * The channel, or null when the APK carries none.
     */
    public static String getChannel(Context context) {
        try {
            return getChannelOrThrow(context);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getChannelOrThrow(Context context) throws IOException {
        String text = readBlock(context.getApplicationInfo().sourceDir);
        for (String line : text.split("[\\n&;]")) {
            if (line.startsWith("channel=")) {
                return line.substring("channel=".length()).trim();
            }
        }
        if (text.trim().length() == 0) {
            throw new IOException("empty channel block");
        }
        return text.trim();
    }

    private static String readBlock(String apkPath) throws IOException {
        if (apkPath == null) {
            throw new IOException("no apk");
        }
        RandomAccessFile apk = new RandomAccessFile(apkPath, "r");
        try {
            long length = apk.length();
            // End of central directory: the last record starting with 0x06054b50.
            long eocd = -1;
            for (long pos = length - EOCD_MIN_SIZE; pos >= Math.max(0, length - EOCD_MIN_SIZE - 0xffff); pos--) {
                apk.seek(pos);
                if (Integer.reverseBytes(apk.readInt()) == 0x06054b50) {
                    eocd = pos;
                    break;
                }
            }
            if (eocd < 0) {
                throw new IOException("not a zip file");
            }
            apk.seek(eocd + 16);
            long centralDir = Integer.reverseBytes(apk.readInt()) & 0xffffffffL;
            if (centralDir < 24) {
                throw new IOException("no signing block");
            }
            ByteBuffer footer = read(apk, centralDir - 24, 24);
            long blockSize = footer.getLong();
            if (footer.getLong() != APK_SIG_BLOCK_MAGIC_LO || footer.getLong() != APK_SIG_BLOCK_MAGIC_HI) {
                throw new IOException("no signing block");
            }
            long blockStart = centralDir - blockSize - 8;
            if (blockStart < 0 || blockSize > Integer.MAX_VALUE) {
                throw new IOException("bad signing block");
            }
            // Pairs of (uint64 length, uint32 id, value) between the leading size and the footer.
            ByteBuffer pairs = read(apk, blockStart + 8, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long pairLength = pairs.getLong();
                if (pairLength < 4 || pairLength > pairs.remaining()) {
                    break;
                }
                int id = pairs.getInt();
                byte[] value = new byte[(int) pairLength - 4];
                pairs.get(value);
                if (id == CHANNEL_BLOCK_ID) {
                    return new String(value, Charset.forName("UTF-8"));
                }
            }
            throw new IOException("no channel in the signing block");
        } finally {
            apk.close();
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
