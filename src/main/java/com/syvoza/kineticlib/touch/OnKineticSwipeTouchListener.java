/*
 * Records a swipe as one gesture: the touch points from DOWN through MOVE to UP, plus the sensor
 * readings taken between DOWN and UP. On UP the gesture goes to a swipe structure validator.
 * `attachView` wraps the validator's listener so that a successful result is forwarded, handed to
 * the gesture handler and added to a collector. When the collector completes a sequence, the
 * sequence handler receives it and the collector is reset. A `SwipeAnimator` sees every event
 * first and also receives validation results.
 */
package com.syvoza.kineticlib.touch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.syvoza.kineticlib.kineticgesture.KineticGesture;
import com.syvoza.kineticlib.kineticgesture.KineticGestureCollector;
import com.syvoza.kineticlib.kineticgesture.KineticGestureStructureValidator;
import com.syvoza.kineticlib.kineticgesture.SingleKineticGestureCollector;
import com.syvoza.kineticlib.kineticgesture.SwipeKineticGestureStructureValidator;
import com.syvoza.kineticlib.models.KineticMotionEventDataElement;
import com.syvoza.kineticlib.models.KineticSensorDataElement;
import com.syvoza.kineticlib.sensors.KineticSensorDataCollector;
import com.syvoza.kineticlib.sensors.KineticSensorManager;
import com.syvoza.kineticlib.sensors.KineticSensorSwipeDataCollector;
import com.syvoza.kineticlib.sensors.SensorInfoMapper;
import com.syvoza.kineticlib.ui.SwipeAnimator;

import java.util.ArrayList;
import java.util.Map;

/**
 * Call `attachView` before touches arrive. Without it, validated gestures never reach the
 * collector or the gesture handler.
 */
@SuppressLint(value = {"ClickableViewAccessibility"})
public class OnKineticSwipeTouchListener extends OnKineticTouchListener {
    public interface OnGestureSequenceReadyHandler{
        void handleGesutreSequenceReady(String controlId, ArrayList<KineticGesture> kineticGestureSequence);
    }
    // Receives each completed sequence. It may be null, in which case completed sequences are
    // dropped but the collector is still reset.
    private OnGestureSequenceReadyHandler mGestureSequenceHandler;
    private SwipeAnimator swipeAnimator = new SwipeAnimator();
    protected KineticGestureCollector mKineticGestureCollector;
    protected KineticSensorDataCollector mKineticSensorDataCollector;
    protected KineticGestureStructureValidator mKineticGestureStructureValidator;
    protected SensorInfoMapper mSensorInfoMapper;
    // Gesture under construction. It is replaced on every DOWN, so MOVE and UP events add to the
    // gesture started by the latest DOWN.
    protected KineticGesture mKineticGesture;
    // Listener that was on the validator before `attachView` installed its wrapper; the wrapper
    // forwards results to it. By default this is the `swipeAnimator`.
    protected KineticGestureStructureValidator.OnValidationResultListener mCachedOnValidationResultListener;
    private final String mKineticGestureType = "swipe";

    public OnKineticSwipeTouchListener(KineticSensorManager kineticSensorManager) {
        this(kineticSensorManager, "");
    }
    public OnKineticSwipeTouchListener(KineticSensorManager kineticSensorManager, String controlId) {
        super(controlId);
        this.mSensorInfoMapper = new SensorInfoMapper();
        this.setOnPreKineticTouchListener(this.swipeAnimator);
        this.mKineticSensorDataCollector = new KineticSensorSwipeDataCollector(kineticSensorManager);
        this.mKineticGestureCollector = new SingleKineticGestureCollector();
        this.mKineticGestureStructureValidator = new SwipeKineticGestureStructureValidator();

        // The collector decides when a sequence is complete. Here, completion forwards the
        // sequence with the current control id and then clears it, so the same gestures are not
        // sent twice.
        this.mKineticGestureCollector.setOnKineticGestureSequenceCompleteListener(new KineticGestureCollector.OnKineticGestureSequenceCompleteListener() {
            @Override
            public void onKineticGestureSequenceComplete(ArrayList<KineticGesture> kineticGestureSequence) {
                if(mGestureSequenceHandler != null){
                    mGestureSequenceHandler.handleGesutreSequenceReady(mControlId, kineticGestureSequence);
                }
                // Remove the gestures that have been sent in the sequence
                mKineticGestureCollector.reinitializeKineticGestureSequence();
            }
        });

        // The animator is registered here only temporarily; `attachView` caches it and puts its
        // own wrapper in front of it.
        this.mKineticGestureStructureValidator.setOnValidationResultListener(swipeAnimator);

    }

    public void setGestureSequenceHandler(OnGestureSequenceReadyHandler gestureSequenceHandler){
        mGestureSequenceHandler = gestureSequenceHandler;
    }




    // Must run after construction so that the cached listener is the animator. To change where
    // results are forwarded after attaching, use `setCachedOnValidationResultListener`;
    // `setOnValidationResultListener` would replace the wrapper and stop gestures from reaching
    // the collector.
    @Override
    public void attachView(View view) {
        view.setOnTouchListener(this);
        this.mCachedOnValidationResultListener = this.mKineticGestureStructureValidator.getOnValidationResultListener();
        this.mKineticGestureStructureValidator.setOnValidationResultListener(new KineticGestureStructureValidator.OnValidationResultListener() {
            @Override
            public void onValidationSuccess(KineticGesture classifiedKineticGesture) {
                // A non-empty control id overrides the view class name that was stored on DOWN.
                if(mControlId != null && !mControlId.isEmpty())
                    classifiedKineticGesture.setControlName(mControlId);

                if(mCachedOnValidationResultListener != null){
                    mCachedOnValidationResultListener.onValidationSuccess(classifiedKineticGesture);
                }
                if(mGestureHandler != null){
                    mGestureHandler.handleGesutreReady(mControlId, classifiedKineticGesture);
                }

                // The gesture is added to the collector last, after the cached listener and the
                // gesture handler have run.
                mKineticGestureCollector.addGesture(classifiedKineticGesture);
            }

            @Override
            public void onValidationFail(KineticGesture kineticGesture) {
                Log.e("onValidationSuccess", "TEST");
                if(mCachedOnValidationResultListener != null){
                    mCachedOnValidationResultListener.onValidationFail(kineticGesture);
                }
            }
        });

    }




    // The pre-touch listener runs before any recording. The raw action is compared against DOWN,
    // MOVE and UP, so every other action value adds nothing to the gesture.
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if(mOnPreKineticTouchListener != null) {
            mOnPreKineticTouchListener.onPreKineticTouch(view, motionEvent);
        }

        // The element is stamped with wall-clock milliseconds.
        KineticMotionEventDataElement kinDataItem = new KineticMotionEventDataElement(motionEvent, System.currentTimeMillis());
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Control geometry is captured only on DOWN. Sizes, screen position and container
                // name therefore reflect the view at the moment the finger went down.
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
                mKineticGesture.setType(mKineticGestureType);

                mKineticGesture.addKineticMotionEventDataElement(kinDataItem);
                // Sensor collection runs only between DOWN and UP for swipes.
                mKineticSensorDataCollector.startSensorDataCollection();
                break;
            case MotionEvent.ACTION_MOVE:
                mKineticGesture.addKineticMotionEventDataElement(kinDataItem);
                break;
            case MotionEvent.ACTION_UP:
                mKineticGesture.addKineticMotionEventDataElement(kinDataItem);
                mKineticSensorDataCollector.stopSensorDataCollection();
                // Collection is stopped before the readings are copied, so no reading arrives
                // after this snapshot. The cast treats the data as lists of readings keyed by
                // integer sensor id.
                mKineticGesture.setKineticSensorData((Map<Integer, ArrayList<KineticSensorDataElement>>) mKineticSensorDataCollector.getKineticSensorData());
                this.mKineticGestureStructureValidator.validate(mKineticGesture);
                // Sensor data is reset only after `validate` has been called on the finished
                // gesture.
                this.mKineticSensorDataCollector.reinitializeKineticSensorData();
                break;
        }

        if(mTouchListener != null){
            mTouchListener.onTouch(view, this, motionEvent);
        }

        if(mOnPostKineticTouchListener != null) {
            mOnPostKineticTouchListener.onPostKineticTouch(view, motionEvent);
        }
        // Returning true consumes every event. Consuming DOWN keeps the later MOVE and UP events
        // coming to this listener.
        return true;
    }

    @Override
    public void setOnValidationResultListener(KineticGestureStructureValidator.OnValidationResultListener onValidationResultListener) {
        this.mKineticGestureStructureValidator.setOnValidationResultListener(onValidationResultListener);
    }

    @Override
    public KineticGestureStructureValidator.OnValidationResultListener getCachedOnValidationResultListener(){
        return mCachedOnValidationResultListener;
    }
    @Override
    public void setCachedOnValidationResultListener(KineticGestureStructureValidator.OnValidationResultListener onValidationResultListener){
        mCachedOnValidationResultListener = onValidationResultListener;
    }
}
