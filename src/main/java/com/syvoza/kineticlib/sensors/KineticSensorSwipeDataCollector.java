/*
 * Records every event of each supported sensor type in a per-type list with no size limit while
 * collection is on. The constructor builds one empty list per type the manager reports.
 * reinitializeKineticSensorData replaces the whole map and discards earlier data, and
 * getKineticSensorData returns the live field.
 */
package com.syvoza.kineticlib.sensors;

import com.syvoza.kineticlib.models.KineticSensorDataElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KineticSensorSwipeDataCollector extends KineticSensorDataCollector
{
    private Map<Integer, ArrayList<KineticSensorDataElement>> mKineticSensorData;

    public KineticSensorSwipeDataCollector(KineticSensorManager kineticSensorManager)
    {
        super(kineticSensorManager);
        initKineticSensorData();
    }

    private void initKineticSensorData()
    {
        // A new map is built instead of clearing the lists, so a map obtained earlier from
        // getKineticSensorData keeps its old contents.
        mKineticSensorData = new HashMap<>();

        List<Integer> supportedSensorTypeList = mKineticSensorManager.getSupportedSensorTypeList();
        int currentSensorType;

        for(Integer sensorType : supportedSensorTypeList)
        {
            currentSensorType = sensorType;
            mKineticSensorData.put(currentSensorType, new ArrayList<KineticSensorDataElement>());
        }
    }

    @Override
    public void reinitializeKineticSensorData()
    {
        initKineticSensorData();
    }

    @Override
    public Map<Integer, ArrayList<KineticSensorDataElement>> getKineticSensorData()
    {
        return mKineticSensorData;
    }

    @Override
    public void onKineticSensorChanged(SensorEventWrapper event)
    {
        double current = System.currentTimeMillis() / 1000.0;

        if(isCollecting)
        {
            int sensorType = event.getType();
            ArrayList<KineticSensorDataElement> sensorData = mKineticSensorData.get(sensorType);

            KineticSensorDataElement kineticSensorDataElement = new KineticSensorDataElement();

            kineticSensorDataElement.setValues(event.getValues());
            // Time comes from the sensor event's timestamp, unlike the tap collector, which stores
            // wall-clock seconds.
            kineticSensorDataElement.setTime(event.getTime());
            kineticSensorDataElement.setAccuracy(event.getAccuracy());

            sensorData.add(kineticSensorDataElement);
        }
    }
}
