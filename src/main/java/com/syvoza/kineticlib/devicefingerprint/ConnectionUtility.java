/*
 * Reads details of the current Wi-Fi link and the local Bluetooth adapter and packs them into JSON
 * for a device fingerprint. getConnectedWifi gives a flat string form. getConnectedWifiInfo and
 * getConnectedBluetoothInfo share one shape of type, conId, name, hwId and a nested extraInfo
 * object, and DeviceInfoUtil collects them into its connection list. A JSON error prints its stack
 * trace, and the partly filled object is still returned.
 */
package com.syvoza.kineticlib.devicefingerprint;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionUtility {

    private static final String TAG = ConnectionUtility.class.getSimpleName();

    public static String getConnectedWifi(Context cxt) {
        WifiManager wifiManager = (WifiManager) cxt.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        int networkID = wifiInfo.getNetworkId();
        int ipAddress = wifiInfo.getIpAddress();
        String macAddress = wifiInfo.getMacAddress();
        // Stays -1 below API 21, where WifiInfo has no frequency getter; getWifiFrequency is only
        // reached behind this check.
        int frequency = -1;
        if(Build.VERSION.SDK_INT>=21) {
            frequency = getWifiFrequency(wifiInfo);
        }
        int linkSpeed = wifiInfo.getLinkSpeed();
        // getSSID wraps a UTF-8 network name in double quotes, so "HomeNet" becomes HomeNet after
        // this replace.
        String ssid =  wifiInfo.getSSID().replace("\"","");

        JSONObject wifiInfoObj = new JSONObject();
        try {
            wifiInfoObj.put("networkID",networkID );
            wifiInfoObj.put("ipAddress",ipAddress );
            wifiInfoObj.put("macAddress",macAddress );
            wifiInfoObj.put("frequency",frequency );
            wifiInfoObj.put("linkSpeed",linkSpeed );
            wifiInfoObj.put("ssid",ssid );


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return wifiInfoObj.toString();
    }


    /**
     * Takes the same readings as getConnectedWifi, laid out in the shared connection shape. The
     * network ID becomes conId, the SSID becomes name and the MAC becomes hwId. Frequency, link
     * speed and IP go under extraInfo.
     */
    public static JSONObject getConnectedWifiInfo(Context cxt) {
        WifiManager wifiManager = (WifiManager) cxt.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        int networkID = wifiInfo.getNetworkId();
        // The IP address stays the raw int from WifiInfo, not a dotted string.
        int ipAddress = wifiInfo.getIpAddress();
        String macAddress = wifiInfo.getMacAddress();
        int frequency = -1;
        if(Build.VERSION.SDK_INT>=21) {
            frequency = getWifiFrequency(wifiInfo);
        }
        int linkSpeed = wifiInfo.getLinkSpeed();
        String ssid =  wifiInfo.getSSID().replace("\"","");

        JSONObject wifiInfoObj = new JSONObject();
        try {
            wifiInfoObj.put("type","wifi");
            wifiInfoObj.put("conId",networkID );
            wifiInfoObj.put("name",ssid );
            wifiInfoObj.put("hwId",macAddress );

            JSONObject extraInfo = new JSONObject();
            extraInfo.put("frequency",frequency );
            extraInfo.put("linkSpeed",linkSpeed );
            extraInfo.put("ipAddress",ipAddress );
            wifiInfoObj.put("extraInfo", extraInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wifiInfoObj;
    }

    /**
     * Marked for API 21 so the call builds against older targets; callers must check SDK_INT
     * first, as both Wi-Fi methods do.
     */
    @TargetApi(21)
    private static int getWifiFrequency(WifiInfo wifiInfo) {
        return wifiInfo.getFrequency();
    }

    public static JSONObject getConnectedBluetoothInfo(Context cxt) {
        // getDefaultAdapter returns null on a device without Bluetooth; the calls below then throw
        // a NullPointerException, which this method does not catch.
        BluetoothAdapter bTAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = bTAdapter.getBondedDevices();
        String name = bTAdapter.getName();
        // A missing or empty adapter name falls back to "unknown".
        if (name == null || name.isEmpty()) {
            name = "unknown";
        }
        String macAddress = bTAdapter.getAddress();

        JSONObject btInfoObj = new JSONObject();
        try {
            btInfoObj.put("type","bluetooth");
            btInfoObj.put("conId", "name");
            btInfoObj.put("name", name);
            btInfoObj.put("hwId", macAddress);

            JSONObject extraInfo = new JSONObject();
            extraInfo.put("pairedDevices", pairedDevices);

            btInfoObj.put("extraInfo", extraInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return btInfoObj;
    }
}
