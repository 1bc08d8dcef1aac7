package com.syvoza.kineticlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.syvoza.kineticlib.API.KineticFactory;
import com.syvoza.kineticlib.models.KineticServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends KineticTestSupport {

    @Test
    public void startReadsTheManifestMetaDataIntoTheSdk() {
        Activity activity = activity();
        assertNotNull(KineticFactory.resetKinetic(activity));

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
