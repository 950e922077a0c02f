/*
 * Exercises the static Chocolate entry points: init with its callback, the stored GDPR and user
 * settings, and the custom segment properties that InterstitialMediationManager puts into its
 * config request. The ad server is started before each test, the callback appends to answers, and
 * settings are written and read back through the same activity.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ads.banner.InterstitialMediationManager;

@RunWith(RobolectricTestRunner.class)
public class ChocolateTest extends SdkTestCase {

    private final List<String> answers = new ArrayList<>();
    /**
     * The callback records only which branch was called, not the error message.
     */
    private final InitCallback callback = new InitCallback() {
        @Override
        public void onSuccess() {
            answers.add("success");
        }

        @Override
        public void onError(String errorMessage) {
            answers.add("error");
        }
    };

    @Before
    public void setUp() throws Exception {
        startAdServer(AUCTION_DATA);
    }

    @Test
    public void initAnswersOnceAndAnInterstitialLoadedRightAfterIsServed() throws Exception {
        // Two init calls in a row: after the wait the list must hold exactly one success.
        Chocolate.init(activity, "spinquiz-sdk-key", new LVDOAdRequest(activity), callback);
        Chocolate.init(activity, "spinquiz-sdk-key", new LVDOAdRequest(activity), callback);
        SdkTestSupport.waitFor(() -> !answers.isEmpty());
        assertEquals(List.of("success"), answers);
        assertTrue(Chocolate.isInitialized());

        // The interstitial loads right after init with no pause in between, and its only event
        // must be loaded.
        new LVDOInterstitialAd(activity, new RecordingInterstitialListener(events)).loadAd(new LVDOAdRequest(activity));
        SdkTestSupport.waitFor(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);
    }

    @Test
    public void initWithoutAnAppKeyAnswersErrorAndLeavesTheSdkUninitialized() {
        // With an empty app key the error answer is already recorded when init returns, as no wait
        // comes before the assertion.
        Chocolate.init(activity, "", new LVDOAdRequest(activity), callback);
        assertEquals(List.of("error"), answers);
        assertFalse(Chocolate.isInitialized());
    }

    @Test
    public void gdprAndUserSettingsAreStoredAndReadBack() {
        // Before setGDPR runs, nothing is stored, so no consent is reported as available.
        assertFalse(Chocolate.isGDPRConsentAvailable(activity));
        Chocolate.setGDPR(activity, true, "consent-1");
        assertTrue(Chocolate.isSubjectToGDPR(activity));
        assertEquals("consent-1", Chocolate.getGDPRConsentString(activity));
        assertTrue(Chocolate.isGDPRConsentAvailable(activity));

        Chocolate.setUserId(activity, "user-9");
        assertEquals("user-9", Chocolate.getUserId(activity));
        Chocolate.setTotalInAppPurchases(activity, 4.5f);
        // A delta of 0 requires the float to come back exactly as it was stored.
        assertEquals(4.5f, Chocolate.getTotalInAppPurchases(activity), 0f);

        Chocolate.enableLogging(true);
        assertTrue(ChocolateLogger.isEnabled());
        Chocolate.enableLogging(false);
        Chocolate.enableChocolateTestAds(true);
        assertTrue(Chocolate.isTestModeEnabled());
    }

    @Test
    public void customSegmentPropertiesAreKeptAndSentWithTheConfigRequest() throws Exception {
        Chocolate.setCustomSegmentProperty(activity, "level", "7");
        Chocolate.setCustomSegmentProperty(activity, "tier", "gold");
        assertEquals("7", Chocolate.getCustomSegmentProperty(activity, "level"));
        Chocolate.deleteCustomSegmentProperty(activity, "tier");
        // After tier is deleted, the whole property set reads back as JSON holding only level.
        assertEquals("{\"level\":\"7\"}", Chocolate.getAllCustomSegmentProperties(activity).toString());
        Chocolate.setTotalInAppPurchases(activity, 2f);

        // A manager built with a null second argument is enough to build the request, and the
        // request carries the stored properties and the purchase total.
        JSONObject sent = new InterstitialMediationManager(activity, null).buildConfigRequest("key").toJSON();
        assertEquals("7", sent.getJSONObject("customSegmentProperties").getString("level"));
        // The float 2f comes back as the double 2.0 in the JSON.
        assertEquals(2.0, sent.getDouble("totalInAppPurchases"), 0.0);

        Chocolate.deleteAllCustomSegmentProperties(activity);
        assertNull(Chocolate.getCustomSegmentProperty(activity, "level"));
        // Once all properties are deleted, the request has no customSegmentProperties key at all,
        // not an empty object.
        assertFalse(new InterstitialMediationManager(activity, null).buildConfigRequest("key").toJSON().has("customSegmentProperties"));
    }
}
