/*
 * Builds the JSON parts of a device fingerprint from Android system services and build constants:
 * model and OS data, display metrics, Bluetooth adapter details, a network location, current
 * connections and a list of hardware features. Each method is static and reads fresh values on
 * every call. getConnections and getHwFeatures combine results from ConnectionUtility,
 * TelephonyUtility and getBluetoothAdapterDeviceInfo into arrays. Errors are handled per method:
 * some methods return null, and others return whatever was filled before the failure.
 */
package com.syvoza.kineticlib.devicefingerprint;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoUtil {

    private static final String TAG = DeviceInfoUtil.class.getSimpleName();

    public static JSONObject getDeviceInfo(Context cxt) {
        Context context = cxt.getApplicationContext();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // TYPE_ALL returns every sensor the device reports. Only the names are kept, so two
        // sensors with the same name appear twice.
        List<Sensor> SensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);

        List<String> sensors = new ArrayList<>();
        for (Sensor sensor : SensorList) {
            sensors.add(sensor.getName());
        }

        JSONObject deviceInfoObj = new JSONObject();
        try {
            deviceInfoObj.put("deviceModel", Build.MODEL);
            deviceInfoObj.put("osVersion", Build.VERSION.RELEASE);
            deviceInfoObj.put("manufacturer", Build.MANUFACTURER);
            // Height comes first, so a portrait screen 1080 pixels wide and 1920 high gives "1920
            // x 1080".
            deviceInfoObj.put("screenResolution", metrics.heightPixels + " x " + metrics.widthPixels);
            deviceInfoObj.put("sensors", new JSONArray(sensors));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfoObj;
    }

    /**
     * The top-level name is the build codename and version is the integer API level; the release
     * string goes under extraInfo instead. A JSONException leaves the object partly filled and is
     * dropped without a trace.
     */
    public static JSONObject getOsInfo() {
        JSONObject osInfoObj = new JSONObject();
        try {
            osInfoObj.put("type", "android");
            osInfoObj.put("name", Build.VERSION.CODENAME);
            osInfoObj.put("version", Build.VERSION.SDK_INT);

            JSONObject extraInfoObject = new JSONObject();
            extraInfoObject.put("brand", Build.BRAND);
            extraInfoObject.put("release", Build.VERSION.RELEASE);
            extraInfoObject.put("board", Build.BOARD);
            extraInfoObject.put("device", Build.DEVICE);
            extraInfoObject.put("buildFingerprint", Build.FINGERPRINT);
            extraInfoObject.put("hardware", Build.HARDWARE);
            extraInfoObject.put("host", Build.HOST);
            extraInfoObject.put("manufacturer", Build.MANUFACTURER);
            extraInfoObject.put("model", Build.MODEL);
            extraInfoObject.put("product", Build.PRODUCT);
            extraInfoObject.put("buildType", Build.TYPE);
            osInfoObj.put("extraInfo", extraInfoObject);
        } catch (JSONException e) {
        }
        return osInfoObj;
    }

    /**
     * Uses the context as given rather than its application context, so orientation follows that
     * context's current configuration.
     */
    public static JSONObject getDisplayInfo(Context context) {
        JSONObject displayInfoObj = new JSONObject();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Pixels divided by dots per inch give the physical size in inches; for example, 1080 px
        // at 420 dpi is about 2.57 in wide.
        double wi = (double) width / (double) metrics.xdpi;
        double hi = (double) height / (double) metrics.ydpi;
        try {
            displayInfoObj.put("height", metrics.heightPixels);
            displayInfoObj.put("width", metrics.widthPixels);
            displayInfoObj.put("realHeight", hi);
            displayInfoObj.put("realWidth", wi);
            // density is the factor from dp to pixels, for example 3.0 on a 480 dpi screen.
            displayInfoObj.put("scale", metrics.density);

            // Only landscape and portrait are written; any other orientation value leaves the key
            // out.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                displayInfoObj.put("orientation", "landscape");
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                displayInfoObj.put("orientation", "portrait");
            }
        } catch (JSONException e) {
        }
        return displayInfoObj;
    }

    /**
     * Any failure makes this return null instead of a partial object. That includes a device
     * without Bluetooth, where getDefaultAdapter returns null.
     */
    public static JSONObject getBluetoothAdapterDeviceInfo() {

        JSONObject bluetoothAdapterInfoObject = new JSONObject();
        BluetoothAdapter adapter;
        try {
            adapter = BluetoothAdapter.getDefaultAdapter();

            bluetoothAdapterInfoObject.put("type", "bluetooth");
            String Name = adapter.getName();
            if (Name == null || Name.isEmpty()) {
                Name = "unknown";
            }
            // The adapter name serves as both id and name, falling back to "unknown" when it is
            // missing or empty.
            bluetoothAdapterInfoObject.put("id", Name);
            bluetoothAdapterInfoObject.put("name", Name);

            JSONObject extraInfo = new JSONObject();
            extraInfo.put("adapterAddress", adapter.getAddress());
            // state and scanMode are the raw BluetoothAdapter int constants.
            extraInfo.put("state", adapter.getState());
            extraInfo.put("scanMode", adapter.getScanMode());

            bluetoothAdapterInfoObject.put("extraInfo", extraInfo);

        } catch (Exception e) {
            return null;
        }
        return bluetoothAdapterInfoObject;
    }

    /**
     * Reads the last known position through the shared LocationUtility instance; the "network"
     * argument only takes effect if this call creates that instance. When no fix is available, the
     * object still comes back with type "error" and -1 in each numeric field. An exception returns
     * null.
     */
    public static JSONObject getLocationInfo(Context context) {

        JSONObject locationInfoObject = new JSONObject();
        try {
            LocationUtility locationUtility = LocationUtility.getInstance(context, "network");
            Location location = locationUtility.getLocation();
            if (location != null) {
                locationInfoObject.put("type", "network");
                locationInfoObject.put("latitude", location.getLatitude());
                locationInfoObject.put("longitude", location.getLongitude());
                locationInfoObject.put("accuracy", location.getAccuracy());
            } else {
                locationInfoObject.put("type", "error");
                locationInfoObject.put("latitude", -1);
                locationInfoObject.put("longitude", -1);
                locationInfoObject.put("accuracy", -1);
            }
        }catch(Exception e){
            return null;
        }
        return locationInfoObject;
    }


    /**
     * The Wi-Fi and Bluetooth entries are always appended, in that order. The telephony entry is
     * appended only when TelephonyUtility returns one. An exception from either ConnectionUtility
     * call is not caught here.
     */
    public static JSONArray getConnections(Context context) {
        JSONArray connections = new JSONArray();

        JSONObject wifiConnectionInfoObject = ConnectionUtility.getConnectedWifiInfo(context);
        connections.put(wifiConnectionInfoObject);

        JSONObject bluetoothInfoObject = ConnectionUtility.getConnectedBluetoothInfo(context);
        connections.put(bluetoothInfoObject);

        JSONObject telephonyInfoObject = TelephonyUtility.getTelephonyInfo(context);
        if(telephonyInfoObject != null){
            connections.put(telephonyInfoObject);
        }

        return connections;
    }

    /**
     * Appends one entry per sensor, then the Bluetooth adapter entry, then one entry per camera. A
     * JSONException from the sensor or Bluetooth part stops the build and returns the entries
     * added so far.
     */
    public static JSONArray getHwFeatures(Context context) {
        JSONArray hwFeaturesInfo = new JSONArray();
        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> SensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);

            for (Sensor sensor : SensorList) {
                JSONObject hwFeatures = new JSONObject();
                // Seven sensor types map to short labels; every other type, such as a pressure
                // sensor, is labelled "other".
                if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    hwFeatures.put("type", "accel");
                } else if (sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    hwFeatures.put("type", "gyro");
                } else if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    hwFeatures.put("type", "magneto");
                } else if (sensor.getType() == Sensor.TYPE_PROXIMITY) {
                    hwFeatures.put("type", "proximity");
                } else if (sensor.getType() == Sensor.TYPE_LIGHT) {
                    hwFeatures.put("type", "light");
                } else if (sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
                    hwFeatures.put("type", "temp");
                } else if (sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY) {
                    hwFeatures.put("type", "humidity");
                }  else {
                    hwFeatures.put("type", "other");
                }
                // Sensor.getId exists only from API 24, so newer devices use it as hwId and older
                // ones fall back to the sensor name.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    hwFeatures.put("hwId", sensor.getId());
                } else {
                    hwFeatures.put("hwId", sensor.getName());
                }
                hwFeatures.put("name", sensor.getName());
                hwFeatures.put("version", sensor.getVersion());
                hwFeatures.put("provider", sensor.getVendor());
                hwFeaturesInfo.put(hwFeatures);
            }

            JSONObject bluetoothDeviceInfo = getBluetoothAdapterDeviceInfo();
            // The Bluetooth result can be null after a failure, and is appended as it is.
            hwFeaturesInfo.put(bluetoothDeviceInfo);

            // camera info; any failure here skips the remaining cameras
            try {
                // From API 21, Camera2 lists cameras by string ID; older devices use the Camera
                // API with integer indices.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    String cameraIds[] = manager.getCameraIdList();
                    for (String cameraId : cameraIds) {
                        JSONObject cameraFeatures = new JSONObject();
                        CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraId);
                        cameraFeatures.put("type", "camera");
                        // LENS_FACING is a boxed Integer that is unboxed for each comparison, so a
                        // null value throws and ends the camera loop through the inner catch.
                        if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                            cameraFeatures.put("name", "front camera");
                        } else if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                            cameraFeatures.put("name", "back camera");
                        } else if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_EXTERNAL) {
                            cameraFeatures.put("name", "external camera");
                        } else {
                            cameraFeatures.put("name", "camera");
                        }

                        JSONObject extraInfo = new JSONObject();
                        extraInfo.put("cameraId", cameraId);
                        extraInfo.put("sensorOrientation", cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION));
                        extraInfo.put("facing", cameraCharacteristics.get(CameraCharacteristics.LENS_FACING));

                        StreamConfigurationMap map = cameraCharacteristics.get(
                                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                        // Each Size prints as width x height, so the string reads like
                        // "1920x1080,1280x720," with a trailing comma.
                        Size previewSizes[] = map.getOutputSizes(SurfaceTexture.class);
                        StringBuilder previewSize = new StringBuilder();
                        for (int j = 0; j < previewSizes.length; j++) {
                            previewSize.append(previewSizes[j] + ",");
                        }
                        extraInfo.put("previewSizes", previewSize.toString());

                        extraInfo.put("flashAvailable", cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));

                        cameraFeatures.put("extraInfo", extraInfo);
                        hwFeaturesInfo.put(cameraFeatures);
                    }
                } else {
                    // In this older path, cameraId is the int index from 0 to n-1, not a Camera2
                    // ID string, and canDisableShutterSound takes the place of the preview sizes
                    // and flash data.
                    int n = Camera.getNumberOfCameras();
                    for (int i = 0; i < n; i++) {
                        JSONObject cameraFeatures = new JSONObject();
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(i, info);
                        cameraFeatures.put("type", "camera");
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            cameraFeatures.put("name", "front camera");
                        } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            cameraFeatures.put("name", "back camera");
                        } else {
                            cameraFeatures.put("name", "camera");
                        }
                        JSONObject extraInfo = new JSONObject();
                        extraInfo.put("cameraId", i);
                        extraInfo.put("orientation", info.orientation);
                        extraInfo.put("facing", info.facing);
                        extraInfo.put("canDisableShutterSound", info.canDisableShutterSound);

                        cameraFeatures.put("extraInfo", extraInfo);
                        hwFeaturesInfo.put(cameraFeatures);
                    }
                }
            } catch (Exception e){
            }
        } catch (JSONException e) {
        }
        return hwFeaturesInfo;
    }
}
