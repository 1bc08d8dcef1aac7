/*
 * Records a tap as one gesture: control geometry, start and end timestamps, scenario, sequence
 * number, and the sensor readings buffered up to UP. Sensor collection starts in the constructor
 * and restarts after every UP, so readings are always being buffered. The validator exists only
 * after `attachView`. On success its wrapper shifts each sensor reading's time by the tap start.
 * It then forwards the result to the cached listener and the rebased gesture to the gesture
 * handler.
 */
package com.syvoza.kineticlib.touch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.syvoza.kineticlib.kineticgesture.KineticGesture;
import com.syvoza.kineticlib.kineticgesture.KineticGestureStructureValidator;
import com.syvoza.kineticlib.kineticgesture.TapKineticGestureStructureValidator;
import com.syvoza.kineticlib.models.KineticMotionEventDataElement;
import com.syvoza.kineticlib.models.KineticSensorDataElement;
import com.syvoza.kineticlib.sensors.KineticSensorDataCollector;
import com.syvoza.kineticlib.sensors.KineticSensorManager;
import com.syvoza.kineticlib.sensors.KineticSensorTapDataCollector;
import com.syvoza.kineticlib.sensors.SensorInfoMapper;
import com.syvoza.kineticlib.utils.SensorCollectorBuffer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

@SuppressLint(value = {"ClickableViewAccessibility"})
public class OnKineticTapTouchListener extends OnKineticTouchListener {

    // Null until `attachView` runs. Calling `setOnValidationResultListener` or delivering an UP
    // event before that fails.
    protected KineticGestureStructureValidator mKineticGestureStructureValidator;
    protected KineticSensorDataCollector mKineticSensorDataCollector;
    protected SensorInfoMapper mSensorInfoMapper;
    protected KineticGesture mKineticGesture;
    protected KineticGestureStructureValidator.OnValidationResultListener mCachedOnValidationResultListener;
    private final String mKineticGestureType = "tap";
    // No time zone is set here; `onTouch` sets UTC on every event before any formatting.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    // Time of the latest DOWN, in seconds as a double.
    private double mTapStartTime;

    public OnKineticTapTouchListener(KineticSensorManager kineticSensorManager) {
        this(kineticSensorManager, "");
    }


    public OnKineticTapTouchListener(KineticSensorManager kineticSensorManager, String controlName) {
        super(controlName);

        this.mSensorInfoMapper = new SensorInfoMapper();
        this.mKineticSensorDataCollector = new KineticSensorTapDataCollector(kineticSensorManager);
        // Collection starts at construction rather than on DOWN, so the buffer already holds
        // readings when a tap begins.
        this.mKineticSensorDataCollector.startSensorDataCollection();
    }

    @Override
    public void attachView(View view) {
        view.setOnTouchListener(this);
        // Each call creates a new validator for the given view. The cached listener is whatever
        // that new validator starts with.
        this.mKineticGestureStructureValidator = new TapKineticGestureStructureValidator(view);
        this.mCachedOnValidationResultListener = this.mKineticGestureStructureValidator.getOnValidationResultListener();
        this.mKineticGestureStructureValidator.setOnValidationResultListener(new KineticGestureStructureValidator.OnValidationResultListener() {


            @Override
            public void onValidationSuccess(KineticGesture classifiedKineticGesture) {

                // Rebasing changes the gesture in place and returns the same object, or null if
                // sensor data was missing.
                KineticGesture rebaseGesture = reBaseGestureTime(classifiedKineticGesture);
                if(mControlId != null && rebaseGesture != null &&!mControlId.isEmpty())
                    rebaseGesture.setControlName(mControlId);

                // Missing sensor data turns a structural success into a failure, but only when a
                // cached listener exists; otherwise it is just logged.
                if(rebaseGesture == null && mCachedOnValidationResultListener != null){
                    mCachedOnValidationResultListener.onValidationFail(classifiedKineticGesture);
                    Log.e("TapTouchListener", "GestureStructureValidation Failure - Gesture sensor data is invalid!");
                } else if(rebaseGesture != null){
                    if(mCachedOnValidationResultListener != null){
                        // This is the same object as `rebaseGesture`, so the cached listener also
                        // sees the rebased times.
                        mCachedOnValidationResultListener.onValidationSuccess(classifiedKineticGesture);
                    }

                    if(mGestureHandler != null){
                        mGestureHandler.handleGesutreReady(mControlId, rebaseGesture);
                    }
                } else{
                    Log.e("TapTouchListener", "rebaseGesture == null");
                }

            }

            @Override
            public void onValidationFail(KineticGesture kineticGesture) {
                Log.e("TapTouchListener", "GestureStructureValidation Failure - Gesture Control data is incorrect");
                if(mCachedOnValidationResultListener != null){
                    mCachedOnValidationResultListener.onValidationFail(kineticGesture);
                }
            }
        });
    }

    // Subtracts the tap start from each reading's time. Example: a reading at 12.40 with a start
    // of 12.25 becomes 0.15. A missing map or a missing list raises `NullPointerException`, which
    // is caught and turned into a null result.
    private KineticGesture reBaseGestureTime(KineticGesture kineticGesture) {
        try {
            for (Integer name : kineticGesture.getKineticSensorData().keySet()) {
                for (int i = 0; i < kineticGesture.getKineticSensorData().get(name).size(); i++) {
                    double tempTime = kineticGesture.getKineticSensorData().get(name).get(i).getTime();
                    double rebaseTime = tempTime - mTapStartTime;
                    kineticGesture.getKineticSensorData().get(name).get(i).setTime(rebaseTime);
                }
            }
            return kineticGesture;
        }
        catch (NullPointerException npex){
            Log.e("KineticGesture", "The sensor Data is missing in gesture.  Please ensure you have call Kinetic.OnResume or Kinetic.startSensors to enable sensor capture process");
        }
        return null;

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Converts milliseconds to seconds, for example 5250 ms becomes 5.25.
        double current = (double)System.currentTimeMillis()/1000;
        if(mOnPreKineticTouchListener != null) {
            mOnPreKineticTouchListener.onPreKineticTouch(view, motionEvent);
        }

        // The DOWN element always carries time 0.0. The UP element's time is set later, relative
        // to the DOWN.
        KineticMotionEventDataElement kinDataItem = new KineticMotionEventDataElement(motionEvent, 0.0);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        int action = motionEvent.getAction();
        // Only DOWN and UP are handled; MOVE and every other action add nothing to a tap.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTapStartTime = current;
                mKineticGesture = new KineticGesture(mSensorInfoMapper);

                // Retrieve the container view name here
                if (view.getContext() != null){
                    Activity act = getActivity(view);
                    if(act != null)
                        mKineticGesture.setControlCOntainerName(act.getClass().getSimpleName());
                }

                mKineticGesture.setControlHeight(view.getHeight());
                mKineticGesture.setControlWidth(view.getWidth());
                mKineticGesture.setControlName(view.getClass().getSimpleName());

                int[] location = new int[2];
                view.getLocationOnScreen(location);
                mKineticGesture.setControlX(location[0]);
                mKineticGesture.setControlY(location[1]);

                mKineticGesture.setViewWidth(view.getWidth());
                mKineticGesture.setViewHeight(view.getHeight());
                // The start and end strings are formatted in UTC with millisecond precision.
                mKineticGesture.setGestureStart(format.format(new Date()));
                // Scenario and sequence are copied as they are at DOWN, so later setter calls
                // affect only the next tap.
                mKineticGesture.setAction(mScenario);
                mKineticGesture.setSeqNo(mSequence);
                mKineticGesture.setType(mKineticGestureType);

                mKineticGesture.addKineticMotionEventDataElement(kinDataItem);
                break;

            case MotionEvent.ACTION_UP:
                // Stopping first freezes the buffer before it is handed to the gesture. The cast
                // expects buffers keyed by integer sensor id.
                mKineticSensorDataCollector.stopSensorDataCollection();
                mKineticGesture.addKineticSensorData((Map<Integer, SensorCollectorBuffer<KineticSensorDataElement>>) mKineticSensorDataCollector.getKineticSensorData());
                mKineticGesture.setGestureEnd(format.format(new Date()));

                this.mKineticGestureStructureValidator.validate(mKineticGesture);
                this.mKineticSensorDataCollector.reinitializeKineticSensorData();
                // Collection restarts immediately, so readings taken before the next DOWN are
                // buffered too.
                this.mKineticSensorDataCollector.startSensorDataCollection();

                // The time since DOWN, for example a DOWN at 3.10 and an UP at 3.25 give 0.15.
                // This element is appended after `validate` has been called.
                kinDataItem.setTimeStamp(current - mTapStartTime);
                mKineticGesture.addKineticMotionEventDataElement(kinDataItem);

                break;
        }

        // Unlike the swipe listener, the post-touch listener runs here before the generic touch
        // listener.
        if(mOnPostKineticTouchListener != null) {
            mOnPostKineticTouchListener.onPostKineticTouch(view, motionEvent);
        }

        if(mTouchListener != null){
            mTouchListener.onTouch(view, this, motionEvent);
        }
        return true;
    }


    @Override
    public KineticGestureStructureValidator.OnValidationResultListener getCachedOnValidationResultListener(){
        return mCachedOnValidationResultListener;
    }

    @Override
    public void setCachedOnValidationResultListener(KineticGestureStructureValidator.OnValidationResultListener onValidationResultListener){
        mCachedOnValidationResultListener = onValidationResultListener;
    }

    @Override
    public void setOnValidationResultListener(KineticGestureStructureValidator.OnValidationResultListener onValidationResultListener) {
        this.mKineticGestureStructureValidator.setOnValidationResultListener(onValidationResultListener);
    }
}
