/*
 * Base type for views that record kinetic gestures. It holds the optional callbacks run around
 * each touch event, the control id, and the scenario and sequence values that subclasses copy into
 * gestures. Subclasses must bind themselves to a view in `attachView` and manage the validator
 * listener chain through the abstract methods. `getActivity` lets subclasses name the activity
 * hosting a view.
 */
package com.syvoza.kineticlib.touch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.MotionEvent;
import android.view.View;

import com.syvoza.kineticlib.kineticgesture.KineticGesture;
import com.syvoza.kineticlib.kineticgesture.KineticGestureStructureValidator;

@SuppressLint(value = {"ClickableViewAccessibility"})
public abstract class OnKineticTouchListener implements View.OnTouchListener {
    public interface OnPreKineticTouchListener{
        void onPreKineticTouch(View view, MotionEvent motionEvent);
    }

    public interface OnPostKineticTouchListener{
        void onPostKineticTouch(View view, MotionEvent motionEvent);
    }

    public interface OnGestureReadyHandler{
        void handleGesutreReady(String controlId, KineticGesture classifiedKineticGesture);
    }
    // Receives every touch event together with the listener that handled it, after the gesture was
    // updated.
    public interface OnTouchListener {

        void onTouch(View view, OnKineticTouchListener kineticTouchListener, MotionEvent motionEvent);
    }

    protected OnTouchListener mTouchListener;
    protected OnPreKineticTouchListener mOnPreKineticTouchListener;
    protected OnPostKineticTouchListener mOnPostKineticTouchListener;
    protected OnGestureReadyHandler mGestureHandler;
    // Starts empty, but the one-argument constructor may store null. Subclasses test for both null
    // and empty before using it as a gesture name.
    protected String mControlId = "";
    protected String mScenario;
    protected int mSequence;
    public OnKineticTouchListener(){

    }

    public OnKineticTouchListener(String controlName) {
        this.mControlId = controlName;
    }

    // Implementations replace the validator's active listener directly.
    public abstract void setOnValidationResultListener(KineticGestureStructureValidator.OnValidationResultListener onValidationResultListener);
    // The listener that validation results are forwarded to after a subclass has wrapped the
    // validator's own listener.
    public abstract KineticGestureStructureValidator.OnValidationResultListener getCachedOnValidationResultListener();

    public abstract void setCachedOnValidationResultListener(KineticGestureStructureValidator.OnValidationResultListener onValidationResultListener);

    public abstract void attachView(View view);

    public String getControlId(){
        return mControlId;
    }


    public void setGestureReadyHandler(OnGestureReadyHandler handler){
        this.mGestureHandler = handler;
    }
    public OnPreKineticTouchListener getOnPreKineticTouchListener() {
        return mOnPreKineticTouchListener;
    }

    public void setOnPreKineticTouchListener(OnPreKineticTouchListener onPreKineticTouchListener) {
        this.mOnPreKineticTouchListener = onPreKineticTouchListener;
    }

    public OnPostKineticTouchListener getOnPostKineticTouchListener() {
        return mOnPostKineticTouchListener;
    }

    public void setOnPostKineticTouchListener(OnPostKineticTouchListener onPostKineticTouchListener) {
        this.mOnPostKineticTouchListener = onPostKineticTouchListener;
    }

    public void setScenario(String scenario) {
        this.mScenario = scenario;
    }

    public void setSequence(int seq) {
        this.mSequence = seq;
    }

    public void setTouchListener(OnTouchListener touchListener){
        mTouchListener = touchListener;
    }

    // Follows `getBaseContext` down the wrapper chain until it finds an `Activity`. It returns
    // null when the chain ends at a context that is not a wrapper, as with a view created from a
    // non-activity context.
    protected Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

}
