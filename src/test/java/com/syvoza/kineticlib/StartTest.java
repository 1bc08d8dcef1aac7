/*
 * Checks what starting the SDK does. It covers which instances the factory returns, the coarse
 * location permission request, and the app key, secret and encryption flag copied from meta-data
 * into shared preferences. It also checks the server config built from the stub's port. Other
 * tests start from the application context, build the implementation class by reflection with
 * given credentials, and expect a start without meta-data to throw.
 */
package com.syvoza.kineticlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.syvoza.kineticlib.API.Kinetic;
import com.syvoza.kineticlib.API.KineticFactory;
import com.syvoza.kineticlib.models.KineticServerConfig;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends KineticTestSupport {

    @Test
    public void startReadsTheManifestMetaDataIntoTheSdk() {
        Activity activity = activity();
        Kinetic kinetic = KineticFactory.resetKinetic(activity);
        // getKinetic returns the instance that resetKinetic made, with or without a context, while
        // getKineticInstance is expected to build a different one.
        assertSame(kinetic, KineticFactory.getKinetic(activity));
        assertSame(kinetic, KineticFactory.getKinetic());
        assertNotSame(kinetic, KineticFactory.getKineticInstance(activity));
        // The start asks the activity for coarse location among the permissions it requests.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_COARSE_LOCATION));

        SharedPreferences prefs = activity.getSharedPreferences("kineticPlatformPrefs", Context.MODE_PRIVATE);
        assertEquals("test-app-key", prefs.getString("kineticPlatformAppKey", null));
        assertEquals(metaData().getString("syvoza_app_secret"), prefs.getString("kineticPlatformAppSecret", null));
        // The encryption flag is stored as the string "true", not as a boolean.
        assertEquals("true", prefs.getString("kineticPlatformAppEncrypt", null));

        KineticServerConfig config = KineticFactory.createDefaultServerConfig(activity);
        // The API path is the loopback address with the stub's port and "/api/mobile".
        assertEquals("http://127.0.0.1:" + mPort + "/api/mobile", config.getApiAbsolutePath());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), config.getCustomHeaderPackageId());
    }

    @Test
    public void startFromTheApplicationContextAndWithGivenKeys() throws Exception {
        // The application context cannot ask for permissions, so the start goes on without.
        assertNotNull(KineticFactory.resetKinetic(RuntimeEnvironment.getApplication()));

        // The key, secret and encryption flag given to the constructor are the ones requests use.
        Kinetic kinetic = (Kinetic) ReflectionHelpers.callConstructor(
                Class.forName("com.syvoza.kineticlib.API.KineticImp"),
                ClassParameter.from(Context.class, activity()), ClassParameter.from(String.class, "plain-app-key"),
                ClassParameter.from(String.class, metaData().getString("syvoza_app_secret")),
                ClassParameter.from(Boolean.class, false));
        // This instance has key "plain-app-key" and encryption false, and is expected to check
        // profiles as a started SDK does.
        AtomicReference<Kinetic.CheckProfileResponse> result = new AtomicReference<>();
        // Both callbacks feed the same reference, so the wait ends on either answer and the status
        // assertion tells them apart.
        kinetic.checkProfile("bob", "u-1", result::set, result::set);
        waitFor(() -> result.get() != null);
        assertEquals(Kinetic.CheckProfileStatus.NewProfile, result.get().getCheckProfileResult());
        // The stub's first logged body shows the uCode as plain JSON, as sent under the given key
        // with encryption off.
        assertTrue(mStub.received().get(0).body.contains("\"uCode\":\"u-1\""));
    }

    @Test
    public void startWithoutMetaDataThrows() {
        Activity activity = activity();
        // The bundle is cleared on the same mutable package info that the SDK reads at start.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = null;
        try {
            KineticFactory.resetKinetic(activity);
            fail("no meta-data must stop the start");
        } catch (RuntimeException e) {
            // The exception's message is passed as the assertion message, so a mismatch shows what
            // was thrown.
            assertTrue(e.getMessage(), e.getMessage().contains("meta data"));
        }
    }
}
