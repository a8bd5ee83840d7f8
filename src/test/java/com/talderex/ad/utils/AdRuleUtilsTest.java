/*
 * Checks AdRuleUtils.getAd, which picks the entries for one position from an ad list. The first
 * test filters by ad type, time span and a daily show count kept by AdOpRecordManager; the second
 * checks the list's interval against a warm-start time.
 */
package com.talderex.ad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.talderex.ad.AdOpRecordManager;
import com.talderex.ad.model.DoubanAd;
import com.talderex.ad.model.DoubanAds;
import com.talderex.ad.model.TimeSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ad SDK's rules pick the ads of a position by type, time span, daily cap and warm-start interval. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRuleUtilsTest {

    private static DoubanAd ad(String id, int maxPerDay, TimeSpan span, String... types) {
        DoubanAd ad = new DoubanAd();
        ad.id = id;
        ad.maxPerDay = maxPerDay;
        ad.timeSpan = span;
        ad.adTypes = Arrays.asList(types);
        return ad;
    }

    private static DoubanAds ads(int interval, DoubanAd... list) {
        DoubanAds ads = new DoubanAds();
        ads.interval = interval;
        // The ads are copied into an ArrayList, which can grow and shrink, unlike the fixed-size
        // list from Arrays.asList.
        ads.doubanAdList = new ArrayList<>(Arrays.asList(list));
        return ads;
    }

    @Test
    public void picksAdsOfThePositionWithinSpanAndDailyCap() {
        Context context = RuntimeEnvironment.getApplication();
        TimeSpan past = new TimeSpan();
        past.startTime = "2001-01-01 00:00:00";
        // This span ended long ago and its end carries a zone offset, while the span called open
        // has no end at all.
        past.endTime = "2002-01-01 00:00:00 +0800";
        TimeSpan open = new TimeSpan();
        open.startTime = "2001-01-01 00:00:00";

        // Two shows are recorded for the id capped, which meets its cap of 2; under_cap, with a
        // cap of 3, has none.
        AdOpRecordManager.getInstance().getAdOpRecord(context, "capped");
        AdOpRecordManager.getInstance().buildAdOpRecord("capped", AdOpRecordManager.AD_OP_ACTION_SHOW);
        AdOpRecordManager.getInstance().buildAdOpRecord("capped", AdOpRecordManager.AD_OP_ACTION_SHOW);

        List<DoubanAd> matched = AdRuleUtils.getAd(context, "splash", 0, ads(0,
                ad("splash", 0, open, "banner", "splash"),
                ad("banner", 0, null, "banner"),
                ad("expired", 0, past, "splash"),
                ad("capped", 2, null, "splash"),
                ad("under_cap", 3, null, "splash")));

        // Only splash and under_cap pass: banner has the wrong type, expired is past its span, and
        // capped is at its cap. A cap of 0 blocks nothing, and the input order is kept.
        assertEquals(2, matched.size());
        assertEquals("splash", matched.get(0).id);
        assertEquals("under_cap", matched.get(1).id);
    }

    @Test
    public void warmStartWaitsForTheInterval() {
        Context context = RuntimeEnvironment.getApplication();
        DoubanAds ads = ads(30, ad("resume", 0, null, "splash_resume"));

        // With an interval of 30 the boundary falls at 30,000 in the third argument: 29,999 yields
        // null and 30,000 yields the ad. With an interval of 0, nothing is returned even at
        // 60,000.
        assertNull(AdRuleUtils.getAd(context, "splash_resume", 29_999, ads));
        assertEquals(1, AdRuleUtils.getAd(context, "splash_resume", 30_000, ads).size());
        assertNull(AdRuleUtils.getAd(context, "splash_resume", 60_000, ads(0, ad("resume", 0, null, "splash_resume"))));
    }
}
