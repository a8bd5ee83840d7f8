/*
 * Runs SongInfoRepository against a local CgiStubServer. It checks four things: a song put on the
 * stub is fetched by id and type, an unknown id fails with SongNotFoundException, a failing
 * background sync does not block a later one, and a Song survives a Parcel round trip. setUp
 * starts the stub on a free port and points CgiConfig at it. It then wires a runtime proxy serving
 * a SongInfoAdapter, a UserManager and the application, and calls onCreated on the adapter before
 * onCreate on the repository. tearDown destroys the repository, clears the server setting and
 * stops the stub.
 */
package com.tencent.blackkey.backend.frameworks.songinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.google.gson.JsonObject;
import com.tencent.blackkey.backend.adapters.songinfo.SongInfoAdapter;
import com.tencent.blackkey.backend.frameworks.login.UserManager;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.component.song.Song;
import com.tencent.component.song.SongInfo;
import com.tencent.component.song.definition.Singer;
import com.tencent.component.song.definition.SongType;
import com.tencent.qqmusiccommon.appconfig.CgiConfig;
import com.tencent.qqmusiccommon.cgi.stub.CgiStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dordara.paradox.data.store.model.LocalFileInfo;

/** A song that is not known here is asked of the server; a song that the server does not know is not found. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SongInfoRepositoryTest {
    private CgiStubServer server;
    private SongInfoRepository repository;
    private RuntimeContext context;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks the system for a free port, and baseUrl then gives the address to use.
        server = new CgiStubServer().start(0);
        // This is a global setting. tearDown sets it back to null so later tests do not send
        // requests to a stopped stub.
        CgiConfig.setServer(server.baseUrl());
        SongInfoAdapter adapter = new SongInfoAdapter();
        UserManager users = new UserManager();
        // getConfig answers with the adapter and getManager with the UserManager for any class;
        // everything else returns null.
        context = (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RuntimeContext.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getConfig":
                            return adapter;
                        case "getManager":
                            return users;
                        case "getRootContext":
                            return RuntimeEnvironment.getApplication();
                        default:
                            return null;
                    }
                });
        // The adapter is wired to the same runtime before the repository is created and set up.
        adapter.onCreated(context);
        repository = new SongInfoRepository();
        repository.onCreate(context);
    }

    @After
    public void tearDown() {
        repository.onDestroy(context);
        CgiConfig.setServer(null);
        server.stop();
    }

    @Test
    public void aSongIsFetchedFromTheServerOrNotFound() {
        // The JSON the stub serves for id 1001; type is the numeric value of NORMAL.
        JsonObject song = new JsonObject();
        song.addProperty("id", 1001L);
        song.addProperty("type", SongType.NORMAL.getValue());
        song.addProperty("mid", "mid001");
        song.addProperty("name", "Morning");
        server.putSong(song);

        // blockingGet waits on the test thread for the network result.
        SongInfo info = repository.fromNet(1001L, SongType.NORMAL).blockingGet();
        assertEquals("Morning", info.getName());
        assertEquals("mid001", info.getMid());

        Throwable error = null;
        try {
            // Id 1002 was never put on the stub. blockingGet rethrows a runtime error as it is, so
            // the exception can be caught by its own type.
            repository.fromNet(1002L, SongType.NORMAL).blockingGet();
        } catch (SongInfoRepository.SongNotFoundException e) {
            error = e;
        }
        // Any other exception would escape the catch, so error is either the expected type or
        // null, and the message then reads null.
        assertTrue(String.valueOf(error), error instanceof SongInfoRepository.SongNotFoundException);
    }

    @Test
    public void aFailedBackgroundSyncDoesNotStopLaterOnes() throws Exception {
        CountDownLatch failed = new CountDownLatch(1);
        // Every call to the adapter's module and method on this stub counts the latch down and
        // answers with a bad-param module error.
        server.handle(SongInfoAdapter.MODULE, SongInfoAdapter.METHOD, (param, comm, ip) -> {
            failed.countDown();
            throw new CgiStubServer.ModuleError(CgiStubServer.CODE_BAD_PARAM, "down");
        });
        // sync works in the background, so waiting on the latch is what shows the failing request
        // was actually sent.
        repository.sync(Collections.singletonList(new SongInfo(2001L, SongType.NORMAL)));
        assertTrue(failed.await(10, TimeUnit.SECONDS));

        // A second stub, with CgiConfig pointed at it. The next sync succeeds only if the
        // repository still sends requests after the earlier failure.
        CgiStubServer up = new CgiStubServer().start(0);
        try {
            CgiConfig.setServer(up.baseUrl());
            JsonObject song = new JsonObject();
            song.addProperty("id", 2002L);
            song.addProperty("type", SongType.NORMAL.getValue());
            song.addProperty("name", "Evening");
            up.putSong(song);
            SongInfo info = new SongInfo(2002L, SongType.NORMAL);
            repository.sync(Collections.singletonList(info));
            // The sync fills this same SongInfo in place. The loop polls its name up to 100 times
            // at 100 ms, about 10 seconds.
            for (int i = 0; i < 100 && info.getName() == null; i++) {
                Thread.sleep(100);
            }
            assertEquals("Evening", info.getName());
        } finally {
            up.stop();
        }
    }

    @Test
    public void aSongPassedInAParcelIsReadBack() {
        // Key 7 and id 1001 are separate values, and both are checked after the read.
        Song song = new Song(7L, 1001L, SongType.NORMAL);
        song.setName("Morning");
        song.setSingers(Collections.singletonList(new Singer(3L, "mid3", "Ann", "Ann", 0, "", 0)));
        song.setLocalFileInfo(new LocalFileInfo("/music/morning.mp3", 2));
        song.setTrackNumber(4);
        // writeParcelable records the class name before the data. The position is then rewound to
        // 0 so reading starts at the beginning.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(song, 0);
        parcel.setDataPosition(0);

        // Song's class loader is passed so the recorded class name can be resolved.
        Song read = parcel.readParcelable(Song.class.getClassLoader());
        // The song read from the parcel is a new object, so the parcel can be recycled before the
        // checks.
        parcel.recycle();

        assertEquals(7L, read.getKey());
        assertEquals(1001L, read.getId());
        assertEquals("Morning", read.getName());
        assertEquals("Ann", read.getSingers().get(0).getName());
        assertEquals("/music/morning.mp3", read.getLocalFileInfo().getLocalPath());
        assertEquals(4, read.getTrackNumber());
    }
}
