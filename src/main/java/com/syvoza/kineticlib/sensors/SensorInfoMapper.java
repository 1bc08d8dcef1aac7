/*
 * Builds a fixed table that maps Android sensor type constants to SensorInfo labels and dimension
 * names, read through getSensorInfo. Types added in later API levels are entered only when the
 * running platform is at least that level. On older devices, lookups for those types return null,
 * as for any type not in the table. The dimension arrays come from helpers that return a new array
 * on each call, so no two entries share an array.
 */
package com.syvoza.kineticlib.sensors;

import android.annotation.SuppressLint;
import android.hardware.Sensor;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class SensorInfoMapper
{
    private final Map<Integer, SensorInfo> sensorInfoMap;

    /**
     * InlinedApi is suppressed because newer sensor constants are compiled in as plain ints, and
     * the version checks below decide whether to use them.
     */
    @SuppressLint("InlinedApi")
    public SensorInfoMapper()
    {
        sensorInfoMap = new HashMap<>();

        sensorInfoMap.put(Sensor.TYPE_ACCELEROMETER, new SensorInfo("accel", createXYZ()));
        sensorInfoMap.put(Sensor.TYPE_AMBIENT_TEMPERATURE, new SensorInfo("temperature", createValue()));

        // The game rotation vector and the uncalibrated gyroscope and magnetometer need API 18;
        // the geomagnetic rotation vector and the step counter need API 19.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            sensorInfoMap.put(Sensor.TYPE_GAME_ROTATION_VECTOR, new SensorInfo("game_rot_vector", createXYZCH()));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            sensorInfoMap.put(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR, new SensorInfo("geo_rot_vect", createXYZCH()));

        sensorInfoMap.put(Sensor.TYPE_GRAVITY, new SensorInfo("gravity", createXYZ()));
        sensorInfoMap.put(Sensor.TYPE_GYROSCOPE, new SensorInfo("gyro", createXYZ()));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            sensorInfoMap.put(Sensor.TYPE_GYROSCOPE_UNCALIBRATED,
                    new SensorInfo("gyro_uncalib",
                            new String[]
                                    {
                                            "x",
                                            "y",
                                            "z",
                                            "x_drift",
                                            "y_drift",
                                            "z_drift"
                                    }));

        sensorInfoMap.put(Sensor.TYPE_LIGHT, new SensorInfo("light", createValue()));
        // Linear acceleration reuses the "accel" name, so getName alone cannot tell it apart from
        // the accelerometer.
        sensorInfoMap.put(Sensor.TYPE_LINEAR_ACCELERATION, new SensorInfo("accel", createXYZ()));
        sensorInfoMap.put(Sensor.TYPE_MAGNETIC_FIELD, new SensorInfo("magneto", createXYZ()));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            sensorInfoMap.put(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED,
                    new SensorInfo("magneto_uncalib",
                            new String[]
                                    {
                                            "x_uncalib",
                                            "y_uncalib",
                                            "z_uncalib",
                                            "x_bias",
                                            "y_bias",
                                            "z_bias"
                                    }));

        sensorInfoMap.put(Sensor.TYPE_PROXIMITY, new SensorInfo("proximity", createValue()));
        sensorInfoMap.put(Sensor.TYPE_RELATIVE_HUMIDITY, new SensorInfo("rel_humidity", createValue()));
        sensorInfoMap.put(Sensor.TYPE_ROTATION_VECTOR, new SensorInfo("rot_vector", createXYZCH()));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            sensorInfoMap.put(Sensor.TYPE_STEP_COUNTER, new SensorInfo("step_counter", createValue()));
    }

    public SensorInfo getSensorInfo(int sensorType)
    {
        return sensorInfoMap.get(sensorType);
    }

    private String[] createXYZ()
    {
        return new String[]
                {
                        "x",
                        "y",
                        "z"
                };
    }

    /**
     * Five labels, three axes and two further components, used for all three rotation vector
     * types.
     */
    private String[] createXYZCH()
    {
        return new String[]
                {
                        "x",
                        "y",
                        "z",
                        "real_comp",
                        "heading_acc"
                };
    }

    /**
     * Sensors with one value still label it "x".
     */
    private String[] createValue()
    {
        return new String[]
                {
                        "x",
                };
    }
}
