/*
 * Covers two extra-info managers. AudioMainExtraInfoManager keeps per-id info in a file, and a
 * later instance reads it back. AudioSessionExtraInfoManager merges a later update into info it
 * already holds. setUp backs the runtime with a BackendMediaService whose storage is a
 * TrackerDatabase FileStorage and whose file name is the id plus .parcel. It also routes the io
 * scheduler to the trampoline, so any work put on Schedulers.io runs inline on the test thread.
 */
package com.tencent.blackkey.backend.frameworks.media.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.LongSparseArray;

import org.robolectric.RuntimeEnvironment;

import com.tencent.blackkey.backend.frameworks.media.BackendMediaService;
import com.tencent.blackkey.backend.frameworks.statistics.path.AudioSessionExtraInfo;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.data.storage.FileStorage;
import com.tencent.blackkey.data.storage.StorageLocation;
import com.tencent.blackkey.data.storage.TrackerDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The extra info of the played tracks is kept in a file and read back by the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioMainExtraInfoManagerTest {
    /**
     * Rebuilt by setUp for each test. getConfig answers with the service whatever class is asked
     * for; every other method returns null.
     */
    private RuntimeContext runtime;

    @Before
    public void setUp() {
        // From here on, every Schedulers.io() call returns the trampoline, until tearDown resets
        // the plugins.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Application app = RuntimeEnvironment.getApplication();
        // Both managers in a test share this storage, which is what lets a second instance find
        // the first one's file.
        FileStorage storage = new TrackerDatabase(app, "test").obtain(StorageLocation.INNER, "media");
        BackendMediaService service = new BackendMediaService() {
            @Override
            public FileStorage getStorage() {
                return storage;
            }

            @Override
            public String fileName(RuntimeContext runtime, String id) {
                // Each id gets its own file name, the id followed by .parcel.
                return id + ".parcel";
            }
        };
        runtime = (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RuntimeContext.class},
                (proxy, method, args) -> method.getName().equals("getConfig") ? service : null);
    }

    @After
    public void tearDown() {
        // Reset so the trampoline handler does not carry over to other tests run in the same JVM.
        RxJavaPlugins.reset();
    }

    @Test
    public void savedInfoIsReadBackAndARemovingSaveKeepsOnlyTheGivenIds() {
        AudioMainExtraInfoManager first = new AudioMainExtraInfoManager();
        first.onCreate(runtime);
        LongSparseArray<MainExtraInfo> infos = new LongSparseArray<>();
        infos.put(5L, new MainExtraInfo());
        infos.put(6L, new MainExtraInfo());
        first.putExtraInfo(infos);
        // With the flag true, the save keeps only the ids in the array. Id 6 is dropped from first
        // at once, and only id 5 is there for the next instance.
        first.saveExtraInfo(new long[]{5L}, true);
        assertNull(first.getExtraInfo(6L));

        // A new instance on the same runtime and storage loads the saved data, so 5 is found with
        // its type kept and 6 is not.
        AudioMainExtraInfoManager next = new AudioMainExtraInfoManager();
        next.onCreate(runtime);
        assertNotNull(next.getExtraInfo(5L));
        assertTrue(next.getExtraInfo(5L) instanceof MainExtraInfo);
        assertNull(next.getExtraInfo(6L));
    }

    @Test
    public void anUpdateThatSetsOnlyAStringKeepsTheRecordedLongs() {
        AudioSessionExtraInfoManager manager = new AudioSessionExtraInfoManager();
        manager.onCreate(runtime);
        AudioSessionExtraInfo recorded = new AudioSessionExtraInfo();
        // The first record sets only the long, 7.
        recorded.setFirstLong(7L);
        LongSparseArray<AudioSessionExtraInfo> infos = new LongSparseArray<>();
        infos.put(5L, recorded);
        manager.putExtraInfo(infos);

        AudioSessionExtraInfo update = new AudioSessionExtraInfo();
        update.setFirstString("radio");
        LongSparseArray<AudioSessionExtraInfo> updates = new LongSparseArray<>();
        updates.put(5L, update);
        // A second put for the same id 5 carries only a string. The asserts require the manager to
        // merge it into the held record, so id 5 then has both "radio" and 7 instead of losing the
        // long.
        manager.putExtraInfo(updates);

        assertEquals("radio", manager.getExtraInfo(5L).getFirstString());
        assertEquals(7L, manager.getExtraInfo(5L).getFirstLong());
    }
}
