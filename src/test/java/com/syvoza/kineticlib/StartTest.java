package com.syvoza.kineticlib;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends KineticTestSupport {

    @Test
    public void startReadsTheManifestMetaDataIntoTheSdk() {
        Activity activity = activity();
        Kinetic kinetic = KineticFactory.resetKinetic(activity);
        assertSame(kinetic, KineticFactory.getKinetic(activity));
        assertSame(kinetic, KineticFactory.getKinetic());
        assertNotSame(kinetic, KineticFactory.getKineticInstance(activity));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_COARSE_LOCATION));

        SharedPreferences prefs = activity.getSharedPreferences("kineticPlatformPrefs", Context.MODE_PRIVATE);
        assertEquals("test-app-key", prefs.getString("kineticPlatformAppKey", null));
        assertEquals(metaData().getString("syvoza_app_secret"), prefs.getString("kineticPlatformAppSecret", null));
        assertEquals("true", prefs.getString("kineticPlatformAppEncrypt", null));

        KineticServerConfig config = KineticFactory.createDefaultServerConfig(activity);
        assertEquals("http://127.0.0.1:" + mPort + "/api/mobile", config.getApiAbsolutePath());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), config.getCustomHeaderPackageId());
    }

    @Test
    public void startWithoutMetaDataThrows() {
        Activity activity = activity();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = null;
        try {
            KineticFactory.resetKinetic(activity);
            fail("no meta-data must stop the start");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("meta data"));
        }
    }
}
