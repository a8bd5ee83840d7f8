/*
 * Covers two paths of the song download model. In the first, a SongDownloadModel is rebuilt from a
 * stored DownloadEntity through the adapter's first model factory, and its song id and quality
 * must survive. In the second, a local HTTP server answers with a Content-MD5 header matching a
 * temp file, and verifyDownloadedFile must complete. Both tests pass a RuntimeContext proxy that
 * answers every call with null, so they pass only while these paths need nothing from the runtime.
 */
package com.tencent.blackkey.backend.adapters.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.tencent.blackkey.backend.frameworks.download.DownloadModel;
import com.tencent.blackkey.backend.frameworks.download.DownloadRequest;
import com.tencent.blackkey.backend.frameworks.download.persistence.entity.DownloadEntity;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.component.song.SongId;
import com.tencent.component.song.definition.SongQuality;
import com.tencent.component.song.definition.SongType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.lang.reflect.Proxy;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

/** A stored song download is rebuilt from its entity; a downloaded file is checked against the server's MD5. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SongDownloadModelTest {
    private RuntimeContext context() {
        // Builds a fresh dynamic proxy on each call; a method with a primitive return type would
        // throw a NullPointerException on its null.
        return (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RuntimeContext.class},
                (proxy, method, args) -> null);
    }

    @Test
    public void aStoredDownloadIsRebuiltWithItsSongAndQuality() {
        SongId songId = new SongId(4001L, 1001L, SongType.NORMAL);
        // Both ids come from the model's own builders for this song and SQ quality, so the factory
        // can parse them back; the other fields are blank, zero or flags.
        DownloadEntity entity = new DownloadEntity(SongDownloadModel.Companion.buildDataId(songId, SongQuality.SQ),
                SongDownloadModel.Companion.buildQualityDataId(SongQuality.SQ), "SongDownloadModel",
                "", 0L, "", "", false, true, 0, 0L, "");

        // get(0) relies on the song model's factory being the adapter's first.
        DownloadModel model = new DownloadAdapter().getModelFactories(context()).get(0).create(entity);

        assertTrue(model instanceof SongDownloadModel);
        SongDownloadModel song = (SongDownloadModel) model;
        // SongId(4001, 1001, NORMAL) exposes 4001 as getKey and 1001 as getId, so both numbers
        // must come back in their places.
        assertEquals(4001L, song.getSongId().getKey());
        assertEquals(1001L, song.getSongId().getId());
        assertEquals(SongQuality.SQ, song.getQuality());
    }

    @Test
    public void aDownloadedFileMatchingTheServersMd5Passes() throws Exception {
        byte[] bytes = "the downloaded song".getBytes("UTF-8");
        File file = File.createTempFile("song", ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // The header holds the Base64 of the raw 16-byte digest, with no line wrap, which is how
        // Content-MD5 is written.
        String md5 = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(bytes), Base64.NO_WRAP);
        // Port 0 on loopback lets the system pick a free port, read back below into the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-MD5", md5);
            // Length -1 sends a response with no body, so only the header carries the checksum.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            Uri uri = Uri.parse("http://localhost:" + server.getAddress().getPort() + "/song.mp3");
            SongDownloadModel model = new SongDownloadModel(new SongId(4001L, 1001L, SongType.NORMAL), SongQuality.HQ);
            // blockingAwait with a timeout returns true only if the check completes within 10 s;
            // an error is thrown rather than returned as false.
            assertTrue(model.verifyDownloadedFile(context(), file.getPath(), new DownloadRequest(file.getName(), uri, null), new Bundle())
                    .blockingAwait(10, TimeUnit.SECONDS));
        } finally {
            // stop(0) closes the server at once, whether or not the check passed.
            server.stop(0);
        }
    }
}
