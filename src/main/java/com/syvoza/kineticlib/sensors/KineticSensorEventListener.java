/*
 * Adapts Android's SensorEventListener to the library's listener interface. Each sensor change is
 * wrapped in a SensorEventWrapper and forwarded to the single registered listener, if one is set,
 * while accuracy changes are ignored.
 */
package com.syvoza.kineticlib.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class KineticSensorEventListener implements SensorEventListener
{
    private OnKineticSensorChangedListener mOnKineticSensorChangedListener;


    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Events that arrive before a listener is set are discarded.
        if(mOnKineticSensorChangedListener != null)
        {
            mOnKineticSensorChangedListener.onKineticSensorChanged(new SensorEventWrapper(event));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    public void setOnKineticSensorChangedListener(OnKineticSensorChangedListener onKineticSensorChangedListener)
    {
        mOnKineticSensorChangedListener = onKineticSensorChangedListener;
    }

    public OnKineticSensorChangedListener getOnKineticSensorChangedListener()
    {
        return mOnKineticSensorChangedListener;
    }
}
