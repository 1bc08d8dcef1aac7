/*
 * Collects device facts set by callers and turns them into one JSON object. The setters only store
 * values. toJSON puts them together with fixed category and type tags, a device name taken from
 * the Bluetooth adapter or else the model string, and a fresh timestamp block that createDTS
 * builds on each call. Nested JSON parts are held by reference, so changes a caller makes to them
 * after setting them show up in later output.
 */
package com.syvoza.kineticlib.models;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Pattern for the UTC time in createDTS; it carries no zone marker, so readers must know the
     * value is UTC.
     */
    private static final String DATEFORMAT= "yyyy-MM-dd HH:mm:ss";
    private String mId;
    private String mMake;
    private String mModel;
    private JSONObject mOs;
    private JSONObject mDisplay;
    private JSONArray mHwFeatures;
    private JSONArray mConnections;
    private JSONObject mLocationInfo;
    private JSONObject mDeviceTS;
    private String mUpTime;
    private String mStorageSize;
    private String mProcessorCount;
    private String mHostName;
    private String mMemorySize;

    public String getHostName() {
        return mHostName;
    }

    public void setHostName(final String hostName) {
        mHostName = hostName;
    }

    public String getMemorySize() {
        return mMemorySize;
    }

    public void setMemorySize(final String memorySize) {
        mMemorySize = memorySize;
    }

    public String getUpTime() {
        return mUpTime;
    }

    public void setUpTime(final String mUpTime) {
        this.mUpTime = mUpTime;
    }

    public String getStorageSize() {
        return mStorageSize;
    }

    public void setStorageSize(final String storageSize) {
        mStorageSize = storageSize;
    }

    public String getProcessorCount() {
        return mProcessorCount;
    }

    public void setProcessorCount(final String processorCount) {
        mProcessorCount = processorCount;
    }

    public JSONObject getOs() {
        return mOs;
    }

    public void setOs(JSONObject os) {
        this.mOs = os;
    }

    public JSONObject getDisplay() {
        return mDisplay;
    }

    public void setDisplay(JSONObject mDisplay) {
        this.mDisplay = mDisplay;
    }

    public JSONArray getHWFeatures() {
        return mHwFeatures;
    }

    public void setHwFeatures(JSONArray hwfeatures) {
        this.mHwFeatures = hwfeatures;
    }

    public void setConnection(JSONArray connections) {
        this.mConnections = connections;
    }

    public JSONObject getLocationInfo() {
        return mLocationInfo;
    }

    public void setLocationInfo(JSONObject locationInfo) {
        this.mLocationInfo = locationInfo;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getMake() {
        return mMake;
    }

    public void setMake(String mMake) {
        this.mMake = mMake;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String mMode) {
        this.mModel = mMode;
    }

    /**
     * Fields still null are left out, because put with a null value drops the key; a JSONException
     * stops the filling, and the partly built object is returned.
     */
    public JSONObject toJSON() {
        JSONObject deviceInfoJSON = new JSONObject();
        try {
            deviceInfoJSON.put("id", mId);
            deviceInfoJSON.put("make", mMake);
            deviceInfoJSON.put("model", mModel);
            deviceInfoJSON.put("os", mOs);
            deviceInfoJSON.put("display", mDisplay);
            deviceInfoJSON.put("hwFeatures", mHwFeatures);
            deviceInfoJSON.put("connections", mConnections);
            deviceInfoJSON.put("location", mLocationInfo);
            // Uptime, size, count and host values go in a nested extraInfo object rather than at
            // the top level.
            JSONObject extraInfo = new JSONObject();
            extraInfo.put("uptime", mUpTime);
            extraInfo.put("processorCount", mProcessorCount);
            extraInfo.put("storageSize", mStorageSize);
            extraInfo.put("memorySize", mMemorySize);
            extraInfo.put("hostName", mHostName);
            deviceInfoJSON.put("extraInfo", extraInfo);
            deviceInfoJSON.put("category", "mobile");
            deviceInfoJSON.put("type", "mobile");
            // Devices without Bluetooth have no default adapter
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            String name = adapter != null ? adapter.getName() : null;
            if (name == null) {
                name = Build.MODEL;
            }
            deviceInfoJSON.put("name",name );

            // The timestamp is computed at call time, so two toJSON calls on the same object can
            // give different deviceTS values.
            deviceInfoJSON.put("deviceTS",createDTS());
        } catch (JSONException e) {
        }
        return deviceInfoJSON;
    }

    /**
     * Builds the timestamp block: zone offset, UTC wall time, zone display name and daylight flag,
     * all read from the device default zone at call time. Any exception is printed, and the partly
     * filled object is returned.
     */
    private JSONObject createDTS(){
        JSONObject dtsObject=new JSONObject();

        try{
            Calendar calendar=Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
            Date currentLocalTime=calendar.getTime();
            // The formatter uses the default time zone, not the calendar's GMT zone, so the offset
            // is the device's own, for example "+0530" for a zone five and a half hours ahead of
            // UTC.
            DateFormat date=new SimpleDateFormat("Z");
            String  timeOffset= date.format(currentLocalTime);
            dtsObject.put("offset", timeOffset);

            SimpleDateFormat sdf=new SimpleDateFormat(DATEFORMAT);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String utcTime=sdf.format(new Date());
            dtsObject.put("utcTime", utcTime);

            // getDisplayName() gives the long name in the default locale in its standard-time
            // form, even while daylight time is in effect.
            String zone=TimeZone.getDefault().getDisplayName();
            dtsObject.put("tzName", zone);

            Boolean isDST= TimeZone.getDefault().inDaylightTime(new Date());
            dtsObject.put("dst", isDST);
        } catch (Exception e){
            e.printStackTrace();
        }

        return dtsObject;
    }
}
