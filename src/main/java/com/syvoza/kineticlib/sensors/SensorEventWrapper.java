/*
 * Exposes the SensorEvent fields that collectors read: values, sensor type, timestamp widened to
 * double, and accuracy.
 */
package com.syvoza.kineticlib.sensors;

import android.hardware.SensorEvent;

public class SensorEventWrapper
{
    private SensorEvent mSensorEvent;

    public SensorEventWrapper(SensorEvent sensorEvent)
    {
        mSensorEvent = sensorEvent;
    }

    public float[] getValues()
    {
        // Returns the event's own array.
        return mSensorEvent.values;
    }

    public int getType()
    {

        return mSensorEvent.sensor.getType();
    }

    public double getTime()
    {

        return mSensorEvent.timestamp;
    }

    public int getAccuracy()
    {

        return mSensorEvent.accuracy;
    }

}
