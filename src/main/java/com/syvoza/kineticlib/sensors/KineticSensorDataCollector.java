/*
 * Base for collectors that receive wrapped sensor events and keep them only while a collection
 * flag is set. Construction links a new event listener back to this collector, hands it to the
 * manager and starts the sensors.
 */
package com.syvoza.kineticlib.sensors;

import java.util.Map;

public abstract class KineticSensorDataCollector implements OnKineticSensorChangedListener
{
    protected KineticSensorManager mKineticSensorManager;
    /**
     * Subclasses check this on each event; it stays false until startSensorDataCollection is
     * called, so events that arrive earlier are dropped.
     */
    protected boolean isCollecting = false;

    public KineticSensorDataCollector(KineticSensorManager kineticSensorManager)
    {
        mKineticSensorManager = kineticSensorManager;

        KineticSensorEventListener kineticSensorEventListener = new KineticSensorEventListener();

        kineticSensorEventListener.setOnKineticSensorChangedListener(this);
        mKineticSensorManager.setSensorEventListener(kineticSensorEventListener);
        mKineticSensorManager.startSensors();
    }

    public abstract void reinitializeKineticSensorData();
    public abstract Map<Integer, ?> getKineticSensorData();

    public void startSensorDataCollection()
    {
        isCollecting = true;
    }

    public void stopSensorDataCollection()
    {
        isCollecting = false;
    }

    public boolean isCollecting()
    {
        return isCollecting;
    }

}
