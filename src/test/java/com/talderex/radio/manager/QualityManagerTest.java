/*
 * Builds QualityManager instances on the same application context, so a fresh instance shows
 * whatever choice the previous one stored. The test changes state in order (choose high, drop Pro,
 * restore Pro, log out) and checks the effective quality after each step.
 */
package com.talderex.radio.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.talderex.radio.model.QualityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sound quality: a Pro user's choice is kept and applies; without Pro both qualities are low; logging out forgets the choice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QualityManagerTest {

    @Test
    public void proChoiceAppliesOnlyWithPro() {
        Context context = RuntimeEnvironment.getApplication();
        QualityManager quality = new QualityManager(context, true);
        quality.setOnlineType(QualityType.QUALITY_HIGH);
        // High quality online maps to 192 kbps.
        assertEquals(192, quality.getOnlineKbps());

        quality.switchPro(false);
        assertEquals(QualityType.QUALITY_LOW, quality.getOnlineType());
        assertEquals(QualityType.QUALITY_LOW, quality.getOfflineType());
        quality.switchPro(true);
        // A new instance still reads HIGH, so the choice outlived the Pro downgrade.
        assertEquals(QualityType.QUALITY_HIGH, new QualityManager(context, true).getOnlineType());
        assertEquals(192, quality.getOnlineKbps());

        quality.switchLogout();
        // After logout a fresh instance falls back to NORMAL.
        assertEquals(QualityType.QUALITY_NORMAL, new QualityManager(context, true).getOnlineType());
    }
}
