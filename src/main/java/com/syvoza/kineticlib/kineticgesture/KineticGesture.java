/*
 * Holds one recorded gesture and turns it into JSON. It stores touch samples in arrival order,
 * sensor samples grouped by Android sensor type, and data about the touched control, view size,
 * timing, sequence number and action. Callers fill it through setters and the two add methods
 * while recording, and validators read the touch list. toJSON then writes a "touch" block, one
 * block per sensor type named through SensorInfoMapper, a "controlInfo" block and flat fields.
 * toJSON sorts each sensor list in place, so the stored order changes.
 */
package com.syvoza.kineticlib.kineticgesture;

import android.hardware.Sensor;

import com.syvoza.kineticlib.models.KineticMotionEventDataElement;
import com.syvoza.kineticlib.models.KineticSensorDataElement;
import com.syvoza.kineticlib.sensors.SensorInfo;
import com.syvoza.kineticlib.sensors.SensorInfoMapper;
import com.syvoza.kineticlib.utils.SensorCollectorBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KineticGesture {
    /**
     * Defaults to "swipe" from the constructor; written out as "type".
     */
    private String mType;
    private String mControlName;
    private int mControlHeight;
    private int mControlWidth;
    private float mControlY;
    private float mControlX;
    private String mControlContainerName;
    /**
     * Start and end stay 0 until set and are written out unchanged.
     */
    private long mStartTime;
    private long mEndTime;
    private int mSeqNo;
    private String mAction;
    private String mGestureStart;
    private String mGestureEnd;
    private int mViewHeight;
    private int mViewWidth;
    /**
     * Keyed by Sensor.TYPE_* constants. addKineticSensorData only admits accelerometer, gyroscope
     * and magnetic field, but setKineticSensorData replaces the whole map with no filtering.
     */
    private Map<Integer, ArrayList<KineticSensorDataElement>> mKineticSensorData;
    private List<KineticMotionEventDataElement> mKineticMotionEventData;
    /**
     * toJSON uses it to turn each stored sensor type into a SensorInfo for the block name and
     * per-element conversion. A null SensorInfo for a stored type causes a NullPointerException,
     * which toJSON does not catch.
     */
    private SensorInfoMapper mSensorInfoMapper;

    public KineticGesture(SensorInfoMapper sensorInfoMapper) {
        mType = "swipe";
        mStartTime = 0;
        mEndTime = 0;
        mSensorInfoMapper = sensorInfoMapper;
        mKineticSensorData = new HashMap<>();
        mKineticMotionEventData = new ArrayList<>();
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getControlName() {
        return mControlName;
    }

    public void setControlName(String controlName) {
        mControlName = controlName;
    }

    public int getControlHeight() {
        return mControlHeight;
    }

    public void setControlHeight(int controlHeight) {
        mControlHeight = controlHeight;
    }

    public int getControlWidth() {
        return mControlWidth;
    }

    public void setControlWidth(int controlWidth) {
        mControlWidth = controlWidth;
    }

    public float getControlY() {
        return mControlY;
    }

    public void setControlY(float controlY) {
        mControlY = controlY;
    }

    public float getControlX() {
        return mControlX;
    }

    public void setControlX(float controlX) {
        mControlX = controlX;
    }

    public String getControlContainerName() {
        return mControlContainerName;
    }

    public void setControlCOntainerName(String controlCOntainerName) {
        mControlContainerName = controlCOntainerName;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getStartTime(){
        return mStartTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public long getEndTime(){
        return mEndTime;
    }

    public void setSeqNo(int seqno) {
        mSeqNo = seqno;
    }

    public int getSeqNo(){
        return mSeqNo;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public String getAction(){
        return mAction;
    }

    public void setGestureStart(String start) {
        mGestureStart = start;
    }

    public String getGestureStart(){
        return mGestureStart;
    }

    public void setGestureEnd(String end) {
        mGestureEnd = end;
    }

    public String getGestureEnd(){
        return mGestureEnd;
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    public void setViewHeight(int viewHeight) {
        mViewHeight = viewHeight;
    }

    public int getViewWidth() {
        return mViewWidth;
    }

    public void setViewWidth(int viewWidth) {
        mViewWidth = viewWidth;
    }

    public Map<Integer, ArrayList<KineticSensorDataElement>> getKineticSensorData() {
        // Returns the live map, so changes by the caller show up in later toJSON output.
        return mKineticSensorData;
    }

    public void setKineticSensorData(Map<Integer, ArrayList<KineticSensorDataElement>> kineticSensorData) {
        mKineticSensorData = kineticSensorData;
    }

    /**
     * Merges buffers per sensor type. Keys other than the three motion sensors are ignored, e.g. a
     * light-sensor buffer is skipped. An existing list is extended with the buffer's contents;
     * otherwise the list returned by the buffer's get() is stored and extended by later calls.
     */
    public void addKineticSensorData(Map<Integer, SensorCollectorBuffer<KineticSensorDataElement>> kineticSensorData) {
        for (Integer sensorType :
                kineticSensorData.keySet()
        ) {
              if(sensorType == Sensor.TYPE_ACCELEROMETER || sensorType == Sensor.TYPE_GYROSCOPE || sensorType == Sensor.TYPE_MAGNETIC_FIELD) {
                  if(mKineticSensorData.get(sensorType) !=null) {
                      mKineticSensorData.get(sensorType).addAll(kineticSensorData.get(sensorType).get());
                  }else{
                      mKineticSensorData.put(sensorType, kineticSensorData.get(sensorType).get());
                  }
              }
        }
    }

    public void addKineticMotionEventDataElement(KineticMotionEventDataElement kineticMotionEventDataElement){
        mKineticMotionEventData.add(kineticMotionEventDataElement);
    }

    public List<KineticMotionEventDataElement> getKineticMotionEventData(){
        // Returns the live list; the structure validators read its first and last elements
        // directly.
        return mKineticMotionEventData;
    }

    public JSONObject toJSON(){
        JSONObject touchDataObject = new JSONObject();
        JSONObject kineticGestureJSON = new JSONObject();
        JSONArray touchData = new JSONArray();
        try{
            for (KineticMotionEventDataElement kineticMotionEventDataElement :
                    mKineticMotionEventData) {
                // Touch samples keep insertion order; unlike sensor data, they are not sorted.
                touchData.put(kineticMotionEventDataElement.toJSON());
            }

            kineticGestureJSON.put("type", mType);
            touchDataObject.put("sensorType", "touch");
            touchDataObject.put("data", touchData );
            kineticGestureJSON.put("touch", touchDataObject);

            // Each sensor type becomes a top-level key named by SensorInfo.getName(); two types
            // mapping to the same name would leave only the later one.
            Iterator iterator = mKineticSensorData.keySet().iterator();

            while (iterator.hasNext()) {
                Integer sensorType = (Integer) iterator.next();

                JSONObject sensorDataObject = new JSONObject();
                JSONArray sensorData = new JSONArray();

                SensorInfo sensorInfo = mSensorInfoMapper.getSensorInfo(sensorType);

                // Sorts the stored list itself by sample time before writing, so the JSON array
                // and the retained data are both in ascending time order afterwards.
                Collections.sort(mKineticSensorData.get(sensorType), new CustomComparator());
                for(KineticSensorDataElement kineticSensorDataElement : mKineticSensorData.get(sensorType)){
                    sensorData.put(kineticSensorDataElement.toJSON(sensorInfo));
                }

                sensorDataObject.put("sensorType", sensorInfo.getName());
                sensorDataObject.put("data", sensorData);
                kineticGestureJSON.put(sensorInfo.getName(), sensorDataObject);
            }

            /*Write control Info data as well*/
            JSONObject controlInfoDataObject = new JSONObject();
            // With org.json, putting a null value removes the key, so an unset control name or
            // container name is simply absent.
            controlInfoDataObject.put("name", mControlName);
            controlInfoDataObject.put("height", mControlHeight);
            controlInfoDataObject.put("width", mControlWidth);
            controlInfoDataObject.put("x", mControlX);
            controlInfoDataObject.put("y", mControlY);
            controlInfoDataObject.put("containerName", mControlContainerName);

            kineticGestureJSON.put("controlInfo", controlInfoDataObject);
            kineticGestureJSON.put("startTime", mStartTime);
            kineticGestureJSON.put("endTime", mEndTime);
            kineticGestureJSON.put("gestureStart", mGestureStart);
            kineticGestureJSON.put("gestureEnd", mGestureEnd);
            kineticGestureJSON.put("seqNo", mSeqNo);
            kineticGestureJSON.put("action", mAction);
            kineticGestureJSON.put("viewHeight", mViewHeight);
            kineticGestureJSON.put("viewWidth", mViewWidth);
        }catch (JSONException jsonException){

        }
        return kineticGestureJSON;
    }

    public class CustomComparator implements Comparator<KineticSensorDataElement> {
        @Override
        public int compare(KineticSensorDataElement o1, KineticSensorDataElement o2) {
            // Double.compare orders by time, and equal times compare as 0; Collections.sort is
            // stable, so samples with equal timestamps keep their arrival order.
            return Double.compare(o1.getTime(), o2.getTime());
        }
    }
}
