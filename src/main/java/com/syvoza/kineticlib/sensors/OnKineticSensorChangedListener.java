/*
 * Callback through which wrapped sensor events reach a data collector.
 */
package com.syvoza.kineticlib.sensors;

public interface OnKineticSensorChangedListener
{
    void onKineticSensorChanged(SensorEventWrapper event);
}
