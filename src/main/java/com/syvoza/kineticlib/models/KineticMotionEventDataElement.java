/*
 * Captures one touch sample as named numbers in a map, either zeroed or copied from an Android
 * MotionEvent, and writes them out as JSON under short keys. Each getter reads a boxed value from
 * the map and converts it to the primitive type it returns, so every key a getter reads must be
 * set first. Both constructors fill all eight keys that the getters use.
 */
package com.syvoza.kineticlib.models;

import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KineticMotionEventDataElement {

    /**
     * A missing key makes get return null, and the getter then fails with a NullPointerException
     * on unboxing.
     */
    private Map<String, Number> values = new HashMap<>();

    // Keys used to access the data elements in the `values` map.
    public static final String KEY_X = "x";
    public static final String KEY_Y = "y";
    public static final String KEY_TIME = "t";

    public static final String KEY_PRESSURE = "pressure";
    public static final String KEY_SIZE = "size";
    public static final String KEY_TOUCH_MINOR = "touchMinor";
    public static final String KEY_TOUCH_MAJOR = "touchMajor";
    public static final String KEY_ACTION = "action";


    public static final String KEY_TIME_STAMP = "timeStamp";

    public KineticMotionEventDataElement() {
        setX(0);
        setY(0);
        setPressure(0);
        setSize(0);
        setTouchMinor(0);
        setTouchMajor(0);
        setAction(0);
        // setTimeStamp writes the "t" key, so this call also gives getTime a value.
        setTimeStamp(0);
    }

    public KineticMotionEventDataElement(final MotionEvent motionEvent, final double time) {
        // Raw coordinates are relative to the screen, unlike getX and getY, which are relative to
        // the view.
        setX(motionEvent.getRawX());
        setY(motionEvent.getRawY());

        setTime(motionEvent.getEventTime());

        setPressure(motionEvent.getPressure());
        setSize(motionEvent.getSize());
        setTouchMinor(motionEvent.getTouchMinor());
        setTouchMajor(motionEvent.getTouchMajor());
        // getAction includes the pointer index bits, not only the masked action.
        setAction(motionEvent.getAction());

        // Because setTimeStamp also writes "t", the caller's time replaces the event time stored
        // above.
        setTimeStamp(time);
    }

    public float getX() {
        return values.get(KEY_X).floatValue();
    }

    public void setX(final float x) {
        values.put(KEY_X, x);

    }

    public float getY() {
        return values.get(KEY_Y).floatValue();
    }

    public void setY(final float y) {
        values.put(KEY_Y, y);
    }

    public long getTime() {
        // Converts whatever number "t" holds; a double of 1234.9 stored by setTimeStamp gives
        // 1234.
        return values.get(KEY_TIME).longValue();
    }

    public void setTime(final long time) {
        values.put(KEY_TIME, time);
    }
    //pressure, size, touchMinor touchMajor

    public float getPressure() {
        return values.get(KEY_PRESSURE).floatValue();
    }

    public void setPressure(final float pressure) {
        values.put(KEY_PRESSURE, pressure);
    }

    public float getSize() {
        return values.get(KEY_SIZE).floatValue();
    }

    public void setSize(final float size) {
        values.put(KEY_SIZE, size);
    }


    public float getTouchMinor() {
        return values.get(KEY_TOUCH_MINOR).floatValue();
    }

    public void setTouchMinor(final float touchMinor) {
        values.put(KEY_TOUCH_MINOR, touchMinor);
    }


    public float getTouchMajor() {
        return values.get(KEY_TOUCH_MAJOR).floatValue();
    }

    public void setTouchMajor(final float touchMajor) {
        values.put(KEY_TOUCH_MAJOR, touchMajor);
    }



    public int getAction() {
        return values.get(KEY_ACTION).intValue();
    }

    public void setAction(final int action) {
        values.put(KEY_ACTION, action);
    }


    public double getTimeStamp() {
        return values.get(KEY_TIME).doubleValue();
    }

    public void setTimeStamp(final double time) {
        values.put(KEY_TIME, time);
    }

    /**
     * Return a {@link JSONObject} containing all the keys that
     * have values in this object.
     *
     * @return a {@link JSONObject}
     */
    public JSONObject toJSON() {
        final JSONObject jsonObject = new JSONObject();

        // Every stored key is written with the boxed type it was stored as, so x goes out as a
        // float and action as an int.
        for (final String key : values.keySet()) {
            try {
                jsonObject.put(key, values.get(key));
            } catch (final JSONException e) {
                // Do nothing.
            }
        }

        return jsonObject;
    }

    /**
     * Return a {@link JSONObject} containing only the keys passed
     * as an argument that have values in this object.
     *
     * @param keys
     * An array with keys to include in the return value.
     * @return a {@link JSONObject}
     */
    public JSONObject toJSON(final String[] keys) {
        final JSONObject jsonObject = new JSONObject();

        for (final String key : keys) {
            try {
                // A key with no stored value puts null, which leaves that key out of the result.
                jsonObject.put(key, values.get(key));
            } catch (final JSONException e) {
                // Do nothing.
            }
        }

        return jsonObject;
    }

}
