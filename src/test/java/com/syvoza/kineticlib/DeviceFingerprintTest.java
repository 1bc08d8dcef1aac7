/*
 * Tests of the device block sent with platform requests and of the public utilities that read
 * device facts. Each test first shapes the Robolectric device through shadows such as permissions,
 * last known location, sensors, build tags, telephony and Wi-Fi. It then either sets a profile and
 * inspects the first request the stub received, or calls a utility directly. The shadow changes
 * must come before the call that reads them.
 */
package com.syvoza.kineticlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.syvoza.kineticlib.API.Kinetic;
import com.syvoza.kineticlib.devicefingerprint.ConnectionUtility;
import com.syvoza.kineticlib.devicefingerprint.DeviceInfoUtil;
import com.syvoza.kineticlib.devicefingerprint.RootInfoUtility;
import com.syvoza.kineticlib.devicefingerprint.TelephonyUtility;
import com.syvoza.kineticlib.utils.Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

/** The device fingerprint sent with requests, and the public device utilities. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFingerprintTest extends KineticTestSupport {

    @Test
    public void requestsCarryTheDeviceBlock() {
        // Both location permissions are granted first; without them the location comes back as an
        // error, as the next test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider has a fix, so the block's location type is expected to be
        // "network".
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

        Kinetic kinetic = startSdk(activity());
        setProfile(kinetic, "bob", "u-1");
        // The profile request is the first the stub receives, so index 0 holds the device block.
        Map<?, ?> device = (Map<?, ?>) mStub.received().get(0).json.get("device");
        for (String key : new String[]{"os", "display", "hwFeatures", "connections", "location", "extraInfo", "deviceTS"}) {
            assertTrue(key, device.containsKey(key));
        }
        assertEquals("device-a", device.get("id"));
        assertEquals("android", ((Map<?, ?>) device.get("os")).get("type"));
        Map<?, ?> where = (Map<?, ?>) device.get("location");
        assertEquals("network", where.get("type"));
        assertEquals(48.85, (Double) where.get("latitude"), 1e-9);
        assertEquals(2.35, (Double) where.get("longitude"), 1e-9);
        // At least one connection entry is expected even with no network set up by this test.
        assertTrue(((List<?>) device.get("connections")).size() > 0);
    }

    @Test
    public void withoutLocationPermissionTheLocationIsAnError() {
        Kinetic kinetic = startSdk(activity());
        setProfile(kinetic, "bob", "u-1");
        Map<?, ?> device = (Map<?, ?>) mStub.received().get(0).json.get("device");
        // With no permission granted, the location object is still present, but its type is
        // "error".
        assertEquals("error", ((Map<?, ?>) device.get("location")).get("type"));
    }

    @Test
    public void publicUtilitiesReadTheDevice() throws Exception {
        Activity activity = activity();
        // The sensor's name is what the device info lists in its sensors array.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setName("accel-1");
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        JSONObject info = DeviceInfoUtil.getDeviceInfo(activity);
        assertEquals(android.os.Build.MODEL, info.getString("deviceModel"));
        assertEquals("accel-1", info.getJSONArray("sensors").getString(0));

        // The "test-keys" build tag alone is enough for isDeviceRooted to report true here.
        ShadowBuild.setTags("test-keys");
        assertTrue(RootInfoUtility.isDeviceRooted());

        // The phone state permission is granted before the device id is read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", TelephonyUtility.getIMEI(activity));
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setSimOperatorName("Carrier One");
        // The telephony fields are nested under extraInfo.
        JSONObject phone = TelephonyUtility.getTelephonyInfo(activity).getJSONObject("extraInfo");
        assertEquals(TelephonyManager.PHONE_TYPE_GSM, phone.getInt("phoneType"));

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home-net");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
        // getConnectedWifi returns JSON text, so it is parsed before the ssid is read.
        assertEquals("home-net", new JSONObject(ConnectionUtility.getConnectedWifi(activity)).getString("ssid"));

        StringBuilder text = new StringBuilder();
        // 2500 letters cycling a to z, so every chunk holds distinct text.
        for (int i = 0; i < 2500; i++) {
            text.append((char) ('a' + i % 26));
        }
        Logger.printLongStr("LongTag", text.toString());
        // Logged in 1000-character chunks: the first under the given tag, later ones under the
        // continuation tag, so continuation entry 1 holds characters 2000 to 2499.
        assertEquals(text.substring(0, 1000), ShadowLog.getLogsForTag("LongTag").get(0).msg);
        assertEquals(text.substring(2000), ShadowLog.getLogsForTag("----contd-----").get(1).msg);
    }
}
