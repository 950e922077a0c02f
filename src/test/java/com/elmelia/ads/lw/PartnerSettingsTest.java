/*
 * Each test sets GDPR, COPPA, test mode or a user id, then loads an interstitial with the app key
 * of one partner. It then reads back the private field where that partner's SDK class stored the
 * value. Reading the field shows the setting arrived in the form the mediator translated it to,
 * such as a consent flag or an age restriction. The test-ads switch is a static setting, so
 * tearDown turns it off again after every test.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.amazon.device.ads.AdRegistration;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.criteo.publisher.Criteo;
import com.criteo.publisher.model.InterstitialAdUnit;
import com.facebook.ads.AdSettings;
import com.vungle.warren.Vungle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** GDPR, COPPA, test mode and the user id reach each partner the way its mediator passes them. */
@RunWith(RobolectricTestRunner.class)
public class PartnerSettingsTest extends SdkTestCase {

    @Before
    public void setUp() throws Exception {
        startAdServer(AUCTION_DATA);
    }

    @After
    public void tearDown() {
        // Without this, test mode set by one test would still be on for the next test in the same
        // run.
        Chocolate.enableChocolateTestAds(false);
    }

    /** What a stand-in keeps of a setting (they keep them as the real SDKs do, out of sight). */
    private static Object kept(Class<?> type, Object target, String name) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared on type itself, not inherited ones; a field
        // missing under that name throws and fails the test.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target reads a static field, which is how the class-level settings below are
        // read.
        return field.get(target);
    }

    private LVDOInterstitialAd loadInterstitial(String appKey, LVDOAdRequest request) throws Exception {
        SdkTestSupport.init(activity, appKey);
        LVDOInterstitialAd ad = new LVDOInterstitialAd(activity, new RecordingInterstitialListener(events));
        ad.loadAd(request);
        // Only the first callback is awaited; the tests below assert on events or fields right
        // after this returns.
        SdkTestSupport.waitFor(() -> !events.isEmpty());
        return ad;
    }

    @Test
    public void appLovinGetsNoConsentUnderGdprTheAgeRestrictionFromCoppaAndTheUserId() throws Exception {
        // GDPR applies with an empty consent string, which reaches the SDK as hasUserConsent
        // false.
        Chocolate.setGDPR(activity, true, "");
        Chocolate.setUserId(activity, "user-42");
        LVDOAdRequest request = new LVDOAdRequest(activity);
        // COPPA on is expected to become ageRestrictedUser true.
        request.setCOPPAConfig(LVDOAdRequest.COPPA.ENABLE);
        loadInterstitial("applovin-sdk-key", request);
        assertEquals(List.of("loaded"), events);
        assertEquals(false, kept(AppLovinPrivacySettings.class, null, "hasUserConsent"));
        assertEquals(true, kept(AppLovinPrivacySettings.class, null, "ageRestrictedUser"));
        // The user id is read from the SDK instance obtained with the partner key the auction data
        // holds.
        AppLovinSdk sdk = AppLovinSdk.getInstance("applovin-sdk-key-1", new AppLovinSdkSettings(), activity);
        assertEquals("user-42", kept(AppLovinSdk.class, sdk, "userIdentifier"));
    }

    @Test
    public void adColonyGetsTheGdprOptionsTestModeAndTheUserId() throws Exception {
        Chocolate.setGDPR(activity, true, "");
        Chocolate.setUserId(activity, "user-42");
        Chocolate.enableChocolateTestAds(true);
        loadInterstitial("adcolony-sdk-key", new LVDOAdRequest(activity));
        // The options object that AdColony keeps statically holds test mode, the user id and the
        // privacy map checked below.
        AdColonyAppOptions options = (AdColonyAppOptions) kept(AdColony.class, null, "appOptions");
        assertEquals(true, kept(AdColonyAppOptions.class, options, "testMode"));
        assertEquals("user-42", kept(AdColonyAppOptions.class, options, "userId"));
        // GDPR without consent turns into these three privacy flags, all set to true.
        assertEquals(Map.of("forget_device", true, "disable_processing", true, "disable_storage", true),
                kept(AdColonyAppOptions.class, options, "options"));
    }

    @Test
    public void vungleIsToldThatAUserUnderGdprHasNotConsented() throws Exception {
        Chocolate.setGDPR(activity, true, "");
        loadInterstitial("vungle-sdk-key", new LVDOAdRequest(activity));
        assertEquals(List.of("loaded"), events);
        // An empty consent string under GDPR reaches the SDK as OPTED_OUT.
        assertEquals(Vungle.Consent.OPTED_OUT, kept(Vungle.class, null, "consent"));
    }

    @Test
    public void facebookAdsAreChildDirectedOnlyWhenCoppaIsOn() throws Exception {
        LVDOAdRequest request = new LVDOAdRequest(activity);
        request.setCOPPAConfig(LVDOAdRequest.COPPA.ENABLE);
        // destroyView releases the first ad before the same key and request are loaded again.
        loadInterstitial("facebook-sdk-key", request).destroyView();
        assertEquals(true, kept(AdSettings.class, null, "childDirected"));

        // Clearing the list means the second assertion sees only the second load's callbacks.
        events.clear();
        // The request object is reused, so only the COPPA setting differs between the two loads.
        request.setCOPPAConfig(LVDOAdRequest.COPPA.DISABLE);
        loadInterstitial("facebook-sdk-key", request);
        assertEquals(List.of("loaded"), events);
        assertEquals(false, kept(AdSettings.class, null, "childDirected"));
    }

    @Test
    public void inTestModeAmazonTestsWithItsTestKeyAndCriteoBidsOnItsTestUnits() throws Exception {
        Chocolate.enableChocolateTestAds(true);
        loadInterstitial("amazon-sdk-key", new LVDOAdRequest(activity));
        assertEquals(List.of("loaded"), events);
        assertEquals(true, kept(AdRegistration.class, null, "testing"));
        assertEquals(AmazonMediator.TEST_AMAZON_KEY, kept(AdRegistration.class, null, "appKey"));

        events.clear();
        // The SDK is reset between the two partners' loads, and test ads are turned on again after
        // the reset.
        SdkTestSupport.resetSdk();
        Chocolate.enableChocolateTestAds(true);
        loadInterstitial("criteo-sdk-key", new LVDOAdRequest(activity));
        assertEquals(List.of("loaded"), events);
        // The bid succeeds on the test unit and fails on the configured zone, so in test mode the
        // mediator bid on the test unit.
        assertEquals(true, Criteo.getInstance().getBidResponse(new InterstitialAdUnit(CriteoMediator.FULLSCREEN_TEST_AD_UNIT_ID)).isBidSuccess());
        assertEquals(false, Criteo.getInstance().getBidResponse(new InterstitialAdUnit("criteo-zone-1")).isBidSuccess());
    }
}
