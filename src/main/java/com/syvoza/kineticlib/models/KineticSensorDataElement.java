package com.syvoza.kineticlib.models;

import com.syvoza.kineticlib.sensors.SensorInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sensor reading; setValues must run before toJSON, which reads the values array.
 */
public class KineticSensorDataElement {

    private float[] mValues;
    private double mTime = 0.0;
    private int mAccuracy = 0;

    /**
     * An array containing the values read from the sensor.
     *
     * @return A float array
     */
    public float[] getValues() {
        return mValues;
    }

    /**
     * Store a copy of a float array of sensor data.
     *
     * @param values
     * A float array with sensor data.
     */
    public void setValues(final float[] values) {
        // Cloning keeps later writes to the caller's array out of this element; a null array
        // throws here.
        mValues = values.clone();
    }

    /**
     * The timestamp when the sensor reading was obtained.
     *
     * @return double
     */
    public double getTime() {
        return mTime;
    }

    /**
     * Store the timestamp when the sensor reading was obtained.
     *
     * @param time
     * A numerical time value.
     */
    public void setTime(final double time) {
        this.mTime = time;
    }

    /**
     * The accuracy of the data reading.
     *
     * @return int
     *
     */
    public int getAccuracy() {
        return mAccuracy;
    }

    /**
     * Set the accuracy of the data.
     *
     * @param accuracy
     * An integer value representing the accuracy.
     */
    public void setAccuracy(final int accuracy) {
        this.mAccuracy = accuracy;
    }

    /**
     * Convert the {@link KineticSensorDataElement} instance into a
     * {@link JSONObject}.
     *
     * @param sensorInfo
     * A sensorInfo instance containing metadata of a sensor.
     *
     * @return JSONObject
     */
    public JSONObject toJSON(final SensorInfo sensorInfo) throws JSONException {
        JSONObject kineticSensorDataElementJSON = new JSONObject();
        String dimensionName;

        // Only indexes both arrays share are written: 3 values with 4 dimension names give 3 keys,
        // and extra values are dropped.
        int minArraySize = Math.min(mValues.length, sensorInfo.getDimensionNames().length);

        for (int i = 0; i < minArraySize; i ++) {
            dimensionName = sensorInfo.getDimensionName(i);
            kineticSensorDataElementJSON.put(dimensionName, mValues[i]);
        }
        // Written after the dimensions, so a dimension named "t" or "accuracy" is overwritten.
        kineticSensorDataElementJSON.put("t", mTime);
        kineticSensorDataElementJSON.put("accuracy", mAccuracy);

        return kineticSensorDataElementJSON;
    }
}
