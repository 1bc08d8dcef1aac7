/*
 * Reads identifiers and network state from the platform TelephonyManager. getIMEI returns the
 * device id directly, while getTelephonyInfo builds
 * {"type":"phone","name":carrier,"extraInfo":{...}}. getTelephonyInfo returns null without
 * READ_PHONE_STATE, adds cell location only when coarse location is granted and adds some fields
 * only on API levels that offer their getters. A JSONException is printed and the partly filled
 * object is still returned.
 */
package com.syvoza.kineticlib.devicefingerprint;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephonyUtility {

    private final static String TAG = "TelephonyUtility";

    /**
     * Unlike getTelephonyInfo, this method does no permission check, so the caller must already
     * hold READ_PHONE_STATE.
     */
    public static String getIMEI(Context cxt) {
        String strIMEI = null;
        TelephonyManager tel = (TelephonyManager) cxt.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        strIMEI = tel.getDeviceId();
        return strIMEI;
    }

    public static JSONObject getTelephonyInfo(Context cxt) {
       if(ActivityCompat.checkSelfPermission(cxt, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
           return null;
       }
        TelephonyManager manager = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        JSONObject telephonyInfoObject = new JSONObject();
        try {
            telephonyInfoObject.put("type", "phone");
            // An empty operator name, as when no network is registered, is reported as "unknown".
            telephonyInfoObject.put("name", carrierName.isEmpty() ? "unknown" : carrierName);

            JSONObject extraInfo = new JSONObject();
            extraInfo.put("imei", manager.getDeviceId());

            // The key "cellLocation" is left out entirely unless coarse location is granted and
            // the manager returns a location.
            if(ActivityCompat.checkSelfPermission(cxt, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                CellLocation cellLocation = manager.getCellLocation();
                if(cellLocation != null){
                    extraInfo.put("cellLocation", manager.getCellLocation().toString());
                }
            }

            extraInfo.put("dataActivity", manager.getDataActivity());

            // getDataNetworkType exists only from API 24, so "dataNetworkType" is missing on older
            // devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                extraInfo.put("dataNetworkType", manager.getDataNetworkType());
            }

            extraInfo.put("deviceSoftwareVersion", manager.getDeviceSoftwareVersion());

            // getGroupIdLevel1 needs API 18, so "groupIdLevel1" is missing below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                extraInfo.put("groupIdLevel1", manager.getGroupIdLevel1());
            }

            extraInfo.put("line1Number", manager.getLine1Number());
            extraInfo.put("networkCountryIso", manager.getNetworkCountryIso());
            extraInfo.put("networkOperator", manager.getNetworkOperator());
            // Despite its key, this stores the operator name, the same value as "name" unless that
            // was replaced by "unknown".
            extraInfo.put("networkCountryName", manager.getNetworkOperatorName());
            extraInfo.put("phoneType", manager.getPhoneType());
            extraInfo.put("networkType", manager.getNetworkType());
            extraInfo.put("simCountryIso", manager.getSimCountryIso());
            extraInfo.put("simOperator", manager.getSimOperator());
            extraInfo.put("simOperatorName", manager.getSimOperatorName());
            extraInfo.put("simSerialNumber", manager.getSimSerialNumber());
            extraInfo.put("simState", manager.getSimState());

            // The operator string is split after three digits, e.g. "310260" gives mcc 310 and mnc
            // 260. A null string leaves both at 0. A string shorter than three characters makes
            // substring throw, and the catch drops both keys.
            try {
                String networkOperator = manager.getNetworkOperator();
                int mcc = 0;
                int mnc = 0;
                if (networkOperator != null) {
                    mcc = Integer.parseInt(networkOperator.substring(0, 3));
                    mnc = Integer.parseInt(networkOperator.substring(3));
                }
                extraInfo.put("mcc", mcc);
                extraInfo.put("mnc", mnc);

            } catch (Exception ex) {

            }

            telephonyInfoObject.put("extraInfo", extraInfo);
        } catch (JSONException e) {
            // On JSON failure the keys put so far are kept and the object is returned anyway.
            e.printStackTrace();
        }

        return telephonyInfoObject;
    }
}
