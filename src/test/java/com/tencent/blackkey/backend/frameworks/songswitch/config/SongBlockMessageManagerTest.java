/*
 * Checks how SongBlockMessageManager picks a message for a blocked song from a JSON config. An
 * alert window whose id equals the song's alert and whose scene and quality lists fit the request
 * comes first. Otherwise the message under the song's block code is used, and a song with neither
 * gets null. The config manager proxy answers getOrRegister by applying the holder in args[2] to
 * the parsed JSON with the class in args[0]. The manager's config is therefore built from CONFIG
 * when onCreate asks for it.
 */
package com.tencent.blackkey.backend.frameworks.songswitch.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.blackkey.common.frameworks.config.ConfigHolder;
import com.tencent.blackkey.common.frameworks.config.IConfigManager;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.media.playback.scene.SceneCategory;
import com.tencent.blackkey.media.playback.scene.SongScene;
import com.tencent.component.song.SongInfo;
import com.tencent.component.song.definition.SongQuality;
import com.tencent.component.song.definition.SongType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

/** A blocked song's message: its alert window where one fits the scene, else the message of its block code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SongBlockMessageManagerTest {
    /**
     * One alert window, id 7, limited to the Download scene and a single quality, and one block
     * message under code 12.
     */
    private static final String CONFIG = "{\"songAlert\": {\"windows\": ["
            + "{\"id\": 7, \"scenes\": [\"Download\"], \"qualities\": [3], \"message\": \"lossless needs a membership\"}]},"
            + " \"songBlock\": {\"messages\": {\"12\": \"not available in your region\"}}}";

    private SongBlockMessageManager manager;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        JsonElement json = JsonParser.parseString(CONFIG);
        // Only getOrRegister is answered, by turning the JSON into the requested config object;
        // other calls return null.
        IConfigManager configs = (IConfigManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IConfigManager.class}, (proxy, method, args) ->
                        "getOrRegister".equals(method.getName()) ? ((ConfigHolder<Object>) args[2]).apply(json, (Class<Object>) args[0]) : null);
        // getManager hands back the config manager for any requested class.
        RuntimeContext context = (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RuntimeContext.class}, (proxy, method, args) -> "getManager".equals(method.getName()) ? configs : null);
        manager = new SongBlockMessageManager();
        manager.onCreate(context);
    }

    /**
     * The alert value goes to setAlert and the block code to setMsgId, on a fresh NORMAL song
     * 1001.
     */
    private SongInfo song(int alert, long blockCode) {
        SongInfo song = new SongInfo(1001L, SongType.NORMAL);
        song.setAlert(alert);
        song.setMsgId(blockCode);
        return song;
    }

    @Test
    public void theAlertWindowOfTheSceneComesBeforeTheBlockMessage() {
        SongScene download = new SongScene(SceneCategory.Download);
        // Download scene with SQ: the window applies, so its text wins over the message for code
        // 12.
        assertEquals("lossless needs a membership", manager.getAny(song(7, 12), download, SongQuality.SQ));
        // Same scene with HQ: the window does not cover this quality, so the message for code 12
        // is used.
        assertEquals("not available in your region", manager.getAny(song(7, 12), download, SongQuality.HQ));
        // Default scene and NULL quality: the window's scene list is not met, so code 12's message
        // is used again.
        assertEquals("not available in your region", manager.getAny(song(7, 12), SongScene.defaultScene(), SongQuality.NULL));
        // Alert 0 and code 0 match no window and no message, so the result is null.
        assertNull(manager.getAny(song(0, 0), SongScene.defaultScene(), SongQuality.NULL));
    }
}
