/*
 * Keeps readings only from the accelerometer, magnetic field and gyroscope, each in its own
 * SensorCollectorBuffer created with size 250, while collection is on. Events from other sensor
 * types are ignored. Each stored element carries wall-clock time in seconds instead of the sensor
 * timestamp. reinitializeKineticSensorData swaps in new empty buffers, and getKineticSensorData
 * returns the live map.
 */
package com.syvoza.kineticlib.sensors;

import com.syvoza.kineticlib.models.KineticSensorDataElement;
import com.syvoza.kineticlib.utils.SensorCollectorBuffer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KineticSensorTapDataCollector extends KineticSensorDataCollector {
    private Map<Integer, SensorCollectorBuffer<KineticSensorDataElement>> mKineticbufferSensorData;
    /**
     * The size passed to every buffer this collector creates.
     */
    private int sensorCollectBufferSize = 250;

    public KineticSensorTapDataCollector(KineticSensorManager kineticSensorManager) {
        super(kineticSensorManager);
        initKineticSensorData();
    }

    private void initKineticSensorData() {
        mKineticbufferSensorData = new HashMap<>();

        List<Integer> supportedSensorTypeList = mKineticSensorManager.getSupportedSensorTypeList();
        int currentSensorType;

        // Only accelerometer (1), magnetic field (2) and gyroscope (4) are buffered
        for (Integer sensorType : supportedSensorTypeList) {
            currentSensorType = sensorType;
            if (currentSensorType ==1 || currentSensorType ==2 || currentSensorType==4 )
                mKineticbufferSensorData.put(currentSensorType, new SensorCollectorBuffer<KineticSensorDataElement>(sensorCollectBufferSize));
        }


    }

    @Override
    public void reinitializeKineticSensorData()
    {
        initKineticSensorData();
    }

    @Override
    public Map<Integer, SensorCollectorBuffer<KineticSensorDataElement>> getKineticSensorData()
    {
         return mKineticbufferSensorData;
    }

    @Override
    public void onKineticSensorChanged(SensorEventWrapper event) {

        if (isCollecting) {
            SensorCollectorBuffer<KineticSensorDataElement> sensorbufferData = new SensorCollectorBuffer<>(sensorCollectBufferSize);

            int sensorType = event.getType();

            // Gives wall-clock seconds with a millisecond fraction; for example, 1500 ms since the
            // epoch gives 1.5.
            double current = System.currentTimeMillis() / 1000.0;

            // These are the same three types as in initKineticSensorData. A buffer exists only if
            // the device supports the type, and the manager registers only for supported types.
            if (sensorType == 1 || sensorType == 2 || sensorType == 4) {
                sensorbufferData = mKineticbufferSensorData.get(sensorType);
                KineticSensorDataElement kineticSensorDataElement = new KineticSensorDataElement();

                kineticSensorDataElement.setValues(event.getValues());
                kineticSensorDataElement.setTime(current);
                kineticSensorDataElement.setAccuracy(event.getAccuracy());

                sensorbufferData.insert(kineticSensorDataElement);
            }
        }
    }
}
