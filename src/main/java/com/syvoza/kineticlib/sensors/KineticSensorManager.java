/*
 * Tracks which requested sensor types the device actually provides and registers one event
 * listener on each of them at the fastest rate. The constructor filters the requested types once.
 * setSensorEventListener must be called before startSensors, which registers the listener and
 * records each sensor by name. stopSensors unregisters that listener from all sensors and forgets
 * them.
 */
package com.syvoza.kineticlib.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KineticSensorManager
{
    private SensorManager mSensorManager;
    private List<Integer> mSupportedSensorTypeList;
    private String mDeviceInfo;
    /**
     * Keyed by sensor name, so if two types report the same name, only the first sensor is kept.
     */
    private HashMap<String, Sensor> mSensors;
    private SensorEventListener mSensorEventListener;

    public KineticSensorManager(SensorManager sensorManager, int[] supportedSensorTypeList)
    {
        mSensorManager = sensorManager;
        mSensors = new HashMap<>();
        mSupportedSensorTypeList = filterSensorTypeList(supportedSensorTypeList);
    }

    public List<Sensor> getSensors()
    {
        return new ArrayList<>(mSensors.values());
    }

    public List<Integer> getSupportedSensorTypeList()
    {
        return mSupportedSensorTypeList;
    }

    public void setSensorEventListener(SensorEventListener sensorEventListener)
    {
        mSensorEventListener = sensorEventListener;
    }

    /**
     * Keeps a type only if getDefaultSensor returns a sensor, preserving input order and
     * duplicates; for example, {1, 4, 99} on a device without type 99 gives [1, 4].
     */
    protected List<Integer> filterSensorTypeList(int[] sensorTypeList)
    {
        Sensor currentSensor;
        int currentSensorType;
        List<Integer> filteredList = new ArrayList<>();

        for(int i = 0; i < sensorTypeList.length; i++)
        {
            currentSensorType = sensorTypeList[i];
            currentSensor = mSensorManager.getDefaultSensor(currentSensorType);

            if(currentSensor != null)
            {
                filteredList.add(currentSensorType);
            }
        }

        return filteredList;
    }

    public void startSensors() {

        int currentSensorType;
        Sensor currentSensor;

        for(Integer sensorType : mSupportedSensorTypeList)
        {
            currentSensorType = sensorType;
            // This is non-null because the constructor kept only types that have a default sensor.
            currentSensor = mSensorManager.getDefaultSensor(currentSensorType);

            mSensorManager.registerListener(mSensorEventListener, currentSensor, SensorManager.SENSOR_DELAY_FASTEST);

            if(!mSensors.containsKey(currentSensor.getName()))
            {
                mSensors.put(currentSensor.getName(), currentSensor);
            }
        }


    }

    public void stopSensors()
    {
        mSensorManager.unregisterListener(mSensorEventListener);

        mSensors.clear();
    }
}
