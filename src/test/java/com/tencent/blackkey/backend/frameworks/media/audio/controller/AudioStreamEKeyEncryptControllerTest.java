/*
 * Checks that AudioStreamEKeyEncryptController refuses EKey encryption when the decryptor library
 * is absent, even with its switch on. Dynamic proxies stand in for the config and the runtime. The
 * MediaConfig proxy answers true only for eKeyEncryptSwitch and null for every other method. The
 * RuntimeContext proxy hands that config back from getConfig. The controller gets onCreate with
 * that runtime before any canUseEKeyEncrypt call.
 */
package com.tencent.blackkey.backend.frameworks.media.audio.controller;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.tencent.blackkey.backend.frameworks.media.MediaConfig;
import com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl.DefaultBitRateConfig;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.component.song.SongInfo;
import com.tencent.component.song.definition.SongQuality;
import com.tencent.component.song.definition.SongQualityTypes;
import com.tencent.component.song.definition.SongType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

/** EKey streams need the switch and the decryptor library, lossless files too. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioStreamEKeyEncryptControllerTest {
    @Test
    public void ekeyNeedsTheDecryptorEvenForLosslessFiles() {
        // A proxy that returns null for a method with a primitive return type throws
        // NullPointerException on unboxing, so only the switch is safe for the controller to read
        // as a boolean here.
        MediaConfig media = (MediaConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{MediaConfig.class},
                (proxy, method, args) -> method.getName().equals("eKeyEncryptSwitch") ? (Object) true : null);
        // The arguments are ignored, so getConfig returns the same MediaConfig whatever class is
        // asked for.
        RuntimeContext rtx = (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RuntimeContext.class},
                (proxy, method, args) -> method.getName().equals("getConfig") ? media : null);
        AudioStreamEKeyEncryptController controller = new AudioStreamEKeyEncryptController();
        controller.onCreate(rtx);
        SongInfo song = new SongInfo(1001L, SongType.NORMAL);

        // the switch is on, but this build has no decryptor library
        assertFalse(controller.canUseEKeyEncrypt(SongQuality.HQ, song));
        // Both overloads are covered: one takes a SongQuality, and the other takes the bit rate
        // DefaultBitRateConfig gives for a quality type. FLAC is included so the lossless case is
        // held to the same rule.
        assertFalse(controller.canUseEKeyEncrypt(song, DefaultBitRateConfig.rateOf(SongQualityTypes.NORMAL_320KMP3)));
        assertFalse(controller.canUseEKeyEncrypt(song, DefaultBitRateConfig.rateOf(SongQualityTypes.NORMAL_FLAC)));
    }
}
