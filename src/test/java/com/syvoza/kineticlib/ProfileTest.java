/*
 * Exercises the SDK's profile calls against the platform stub. The tests fetch an app key and
 * check that the next start reuses it, check a profile's status from two device ids, create a
 * profile once and reuse its code, and confirm a profile with the code the stub issues. Each test
 * starts the SDK from a fresh activity and waits on the main looper for its callbacks. requestsTo
 * counts the requests the stub received by path suffix, which shows what was sent and what was
 * held back.
 */
package com.syvoza.kineticlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.syvoza.kineticlib.API.Kinetic;
import com.syvoza.kineticlib.API.KineticFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** App key, check, set and confirm profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends KineticTestSupport {

    private long requestsTo(String pathEnd) {
        // The count covers the whole test, so requests made by setProfile earlier in the same test
        // are included.
        return mStub.received().stream().filter(r -> r.path.endsWith(pathEnd)).count();
    }

    @Test
    public void getAppKeyStoresTheKeysForTheNextStart() {
        Activity activity = activity();
        Kinetic kinetic = startSdk(activity);
        AtomicReference<Kinetic.AppKeyResponse> result = new AtomicReference<>();
        // "plainDemo" is a code the stub answers with key "plain-app-key", the manifest's secret
        // and encryption off.
        kinetic.getAppKey("plainDemo", result::set);
        waitFor(() -> result.get() != null);
        assertEquals("plain-app-key", result.get().getAppKey());
        assertEquals(metaData().getString("syvoza_app_secret"), result.get().getAppSecret());
        assertFalse(result.get().getEncryption());

        // The next start, with no key or encryption flag in the manifest, uses what was returned.
        metaData().remove("syvoza_app_key");
        metaData().remove("syvoza_app_encryption");
        kinetic = KineticFactory.resetKinetic(activity);
        SharedPreferences prefs = activity.getSharedPreferences("kineticPlatformPrefs", Context.MODE_PRIVATE);
        assertEquals("plain-app-key", prefs.getString("kineticPlatformAppKey", null));
        setProfile(kinetic, "bob", "u-1");
        // The profile request's body, as the stub logged it, shows the uCode as plain JSON.
        assertTrue(mStub.received().get(0).body.contains("\"uCode\":\"u-1\""));
    }

    @Test
    public void getAppKeyWithAnUnknownCodeFails() {
        Kinetic kinetic = startSdk(activity());
        AtomicReference<Kinetic.AppKeyResponse> result = new AtomicReference<>();
        // getAppKey takes only one callback, so the unknown code also arrives there, with HTTP 404
        // and an empty key.
        kinetic.getAppKey("nobody", result::set);
        waitFor(() -> result.get() != null);
        assertEquals(404, result.get().getHTTPResponseCode());
        assertEquals("", result.get().getAppKey());
    }

    @Test
    public void checkProfileTellsNewFoundAndOtherDevice() {
        Kinetic kinetic = startSdk(activity());
        // The order matters. Before setProfile the answer is NewProfile, and after it
        // ProfileFound. Once the ANDROID_ID is changed to "device-b", the same user is
        // ProfileFoundInOtherDevice.
        assertEquals(Kinetic.CheckProfileStatus.NewProfile, check(kinetic));
        setProfile(kinetic, "bob", "u-1");
        assertEquals(Kinetic.CheckProfileStatus.ProfileFound, check(kinetic));
        deviceId("device-b");
        assertEquals(Kinetic.CheckProfileStatus.ProfileFoundInOtherDevice, check(kinetic));
    }

    private static Kinetic.CheckProfileStatus check(Kinetic kinetic) {
        AtomicReference<Kinetic.CheckProfileResponse> result = new AtomicReference<>();
        // A failure answer throws, so only a real status reaches the assertions.
        kinetic.checkProfile("bob", "u-1", result::set, failure -> {
            throw new AssertionError("check failed: " + failure.getHTTPResponseCode());
        });
        waitFor(() -> result.get() != null);
        return result.get().getCheckProfileResult();
    }

    @Test
    public void setProfileCreatesOnceThenReusesTheStoredCode() {
        Kinetic kinetic = startSdk(activity());
        assertFalse(kinetic.isProfileSet());
        // Collection of device info is expected to be on by default.
        assertTrue(kinetic.getDeviceInfoCollectionSetting());
        String code = setProfile(kinetic, "bob", "u-1");
        assertTrue(kinetic.isProfileSet());
        assertEquals(1, requestsTo("/profiles"));

        List<Kinetic.ProfileResponse> again = new ArrayList<>();
        // again.get(0) is read without any wait, so the answer to this forced call must arrive
        // synchronously; the /profiles count staying at 1 shows the stored code was reused rather
        // than created again.
        kinetic.setProfileForce("bob", "u-1", again::add, again::add);
        assertEquals(code, again.get(0).getProfileCode());
        assertEquals(1, requestsTo("/profiles"));
    }

    @Test
    public void confirmProfileWithThePlatformsCode() {
        Kinetic kinetic = startSdk(activity());
        String code = setProfile(kinetic, "bob", "u-1");
        AtomicReference<Kinetic.ProfileResponse> ok = new AtomicReference<>();
        // mStub.pcode turns the profile code into the confirmation code the stub accepts. The
        // failure callback is null because no failure is expected.
        kinetic.confirmProfile("bob", "u-1", "register", mStub.pcode(code), ok::set, null);
        waitFor(() -> ok.get() != null);
        assertEquals("active", ok.get().getProfileStatus());
    }

    @Test
    public void confirmProfileFailures() {
        Kinetic kinetic = startSdk(activity());
        String code = setProfile(kinetic, "bob", "u-1");

        // No uCode, or a user with no stored code: a failure at once, and nothing is sent.
        List<Kinetic.ProfileResponse> failures = new ArrayList<>();
        // An empty uCode fails at once, with profile code "0", and the failure is read without
        // waiting.
        kinetic.confirmProfile("bob", "", "register", "1", null, failures::add);
        assertEquals("0", failures.get(0).getProfileCode());
        // "alice" has no stored code; settle gives any wrongly sent request time to come back
        // before the two failures are counted.
        kinetic.confirmProfile("alice", "u-2", "register", "1", null, failures::add);
        settle();
        assertEquals(2, failures.size());

        // A wrong code does reach the platform and comes back as HTTP 400.
        kinetic.confirmProfile("bob", "u-1", "register", "not-" + mStub.pcode(code), null, failures::add);
        waitFor(() -> failures.size() > 2);
        assertEquals(400, failures.get(2).getHTTPResponseCode());
        assertEquals(3, failures.size());
        // Exactly one /confirm request, and three failures in all, prove that the two early
        // failures sent nothing.
        assertEquals(1, requestsTo("/confirm"));
    }
}
