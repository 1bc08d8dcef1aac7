/*
 * Tests of request encryption as seen by the platform stub. Encrypted bodies carry a "dt" field
 * and hide plain fields such as uCode; plain bodies do the reverse. The encryption setting and the
 * app secret come from the app's metadata, which a test changes before startSdk so that the new
 * SDK reads them. A restart through resetKinetic is expected to reuse the profile's stored keys
 * rather than make new ones.
 */
package com.syvoza.kineticlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;
import android.view.View;

import com.syvoza.kineticlib.API.Kinetic;
import com.syvoza.kineticlib.API.KineticFactory;
import com.syvoza.kineticlib.example.R;

import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import kineticstub.PlatformStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Requests ECDH + AES encrypted and deflated, answers decrypted, keys kept per profile. */
@RunWith(RobolectricTestRunner.class)
public class EncryptionTest extends GestureTestSupport {

    /**
     * Runs checkProfile for the fixed profile bob/u-1 and blocks until either callback answers.
     */
    private static Kinetic.CheckProfileResponse check(Kinetic kinetic) {
        AtomicReference<Kinetic.CheckProfileResponse> result = new AtomicReference<>();
        kinetic.checkProfile("bob", "u-1", result::set, result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void encryptedCallsSucceedAndTheKeysOutliveARestart() {
        Activity activity = screen();
        View area = activity.findViewById(R.id.swipe_area);
        Kinetic kinetic = startSdk(activity);
        setProfile(kinetic, "bob", "u-1");
        assertEquals(Kinetic.CheckProfileStatus.ProfileFound, check(kinetic).getCheckProfileResult());
        assertEquals(200, swipeOnce(kinetic, area, 10, area.getWidth() - 10).getHTTPResponseCode());

        // resetKinetic gives a fresh instance; its swipe still gets 200 without another
        // setProfile, and the status is modelNotReady.
        kinetic = KineticFactory.resetKinetic(activity);
        Kinetic.AuthenticationResponse afterRestart = swipeOnce(kinetic, area, 10, area.getWidth() - 10);
        assertEquals(200, afterRestart.getHTTPResponseCode());
        assertEquals(Kinetic.AuthStatus.modelNotReady, afterRestart.getStatus());

        // Four requests: setProfile, checkProfile and the two swipes.
        assertEquals(4, mStub.received().size());
        for (PlatformStub.Received request : mStub.received()) {
            assertTrue(request.body, request.body.contains("\"dt\"") && !request.body.contains("uCode"));
        }
        PlatformStub.Received last = mStub.received().get(3);
        assertFalse("a restart makes no new keys", last.body.contains("\"dk\""));
        // The last request carries exactly the one swipe gesture.
        assertEquals(1, gestures(last).size());
    }

    @Test
    public void withEncryptionOffTheCallsGoInPlainJson() {
        // Set before startSdk so the new SDK reads encryption as off.
        metaData().putBoolean("syvoza_app_encryption", false);
        Activity activity = screen();
        View area = activity.findViewById(R.id.swipe_area);
        Kinetic kinetic = startSdk(activity);
        setProfile(kinetic, "bob", "u-1");
        assertEquals(Kinetic.CheckProfileStatus.ProfileFound, check(kinetic).getCheckProfileResult());
        assertEquals(200, swipeOnce(kinetic, area, 10, area.getWidth() - 10).getHTTPResponseCode());
        for (PlatformStub.Received request : mStub.received()) {
            assertFalse(request.body, request.body.contains("\"dt\""));
        }
        // The second request, checkProfile, shows uCode in clear.
        assertTrue(mStub.received().get(1).body.contains("\"uCode\":\"u-1\""));
    }

    @Test
    public void aSecretThatIsNotThePlatformsKeyIsRefused() throws Exception {
        // A fresh P-384 key pair, of which only the public key's encoding is used.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp384r1"));
        byte[] encoded = generator.generateKeyPair().getPublic().getEncoded();
        // The secret is the encoded key from byte 23 to the end, Base64 without line breaks.
        metaData().putString("syvoza_app_secret",
                Base64.encodeToString(Arrays.copyOfRange(encoded, 23, encoded.length), Base64.NO_WRAP));
        Kinetic kinetic = startSdk(activity());
        AtomicReference<Kinetic.ProfileResponse> failure = new AtomicReference<>();
        kinetic.setProfile("bob", "u-1", null, failure::set);
        waitFor(() -> failure.get() != null);
        // The platform answers 400, the profile stays unset, and a later checkProfile gets 400 as
        // well.
        assertEquals(400, failure.get().getHTTPResponseCode());
        assertFalse(kinetic.isProfileSet());
        assertEquals(400, check(kinetic).getHTTPResponseCode());

        // A secret that is no key at all: nothing can be encrypted, so nothing is sent.
        int sent = mStub.received().size();
        metaData().putString("syvoza_app_secret", Base64.encodeToString("not-a-key".getBytes(), Base64.NO_WRAP));
        kinetic = startSdk(activity());
        // Comparing the stub's count before and after shows that the 520 answer is produced
        // without any request reaching the stub.
        assertEquals(520, check(kinetic).getHTTPResponseCode());
        assertEquals(sent, mStub.received().size());
    }
}
