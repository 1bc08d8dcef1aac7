package com.syvoza.kineticlib.kineticgesture;

import java.util.ArrayList;
import java.util.List;

/**
 * The purpose of this class is to act as a container object for KineticGesture objects.
 * The creator must implement the abstract method
 * <code>isSequenceComplete(List<KineticGesture> kineticGestureSequence)</code>
 * to provide an indicator of when to fire the <code>OnKineticGestureSequenceCompleteListener</code>.
 * The <code>OnKineticGestureSequenceCompleteListener</code> then allows the creator to execute
 * some method (i.e send another activity, save etc) on the KineticGestureSequence
 */
public abstract class KineticGestureCollector {
    /**
     * reinitialize swaps in a new list rather than clearing this one, so a list already handed to
     * a listener or caller keeps its contents.
     */
    private ArrayList<KineticGesture> mKineticGestureSequence;
    private OnKineticGestureSequenceCompleteListener mOnKineticGestureSequenceCompleteListener;

    /**
     * Constructor
     */
    public KineticGestureCollector(){
        initializeKineticGestureSequence();
    }

    /**
     * Initialze the KineticGestureSequence
     */
    private void initializeKineticGestureSequence(){
        mKineticGestureSequence = new ArrayList<KineticGesture>();
    }

    /**
     * Allow creator to reinitialize the KineticGestureSequence
     */
    public void reinitializeKineticGestureSequence(){
        // After completion this is the only way to reuse the collector, because addGesture throws
        // once the sequence is complete.
        initializeKineticGestureSequence();
    }

    /**
     *
     * @return ArrayList<KineticGesture> mKineticGestureSequence
     */
    public List<KineticGesture> getKineticGestureSequence(){
        // Returns the list itself, so changes made by the caller affect the completeness check.
        return mKineticGestureSequence;
    }

    /**
     * Set the OnKineticGestureSequenceCompleteListener
     * @param onKineticGestureSequenceCompleteListener
     */
    public void setOnKineticGestureSequenceCompleteListener(OnKineticGestureSequenceCompleteListener onKineticGestureSequenceCompleteListener){
        mOnKineticGestureSequenceCompleteListener = onKineticGestureSequenceCompleteListener;
    }

    /**
     * Return the OnKineticGestureSequenceCompleteListener
     * @return the OnKineticGestureSequenceCompleteListener
     */
    public OnKineticGestureSequenceCompleteListener getOnKineticGestureSequenceCompleteListener(){
        return mOnKineticGestureSequenceCompleteListener;
    }

    /**
     * Add a new Kinetic gesture to the KineticGestureSequence. If the sequence is already marked
     * as complete, through invoking <code>isSequenceComplete()</code> and a KineticGesture is added
     * a RuntimeException will be thrown
     * @param kineticGesture
     */
    public void addGesture(KineticGesture kineticGesture){
        //check if the sequence is already complete
        if(isSequenceComplete(mKineticGestureSequence)){
            // Completeness is checked before adding, so once the sequence is complete every later
            // add throws until it is reinitialized.
            throw new IllegalStateException("Attempting to add a KineticGesture to an already complete KineticGesture sequence");
        }

        mKineticGestureSequence.add(kineticGesture);

        // Fires on the add that makes the sequence complete, and at most once per sequence since
        // further adds throw. With no listener set, completion passes silently.
        if(isSequenceComplete(mKineticGestureSequence) && mOnKineticGestureSequenceCompleteListener != null){
            mOnKineticGestureSequenceCompleteListener.onKineticGestureSequenceComplete(mKineticGestureSequence);
        }
    }

    /**
     * Implemented by subclasses to indicate whether the kineticGestureSequence is considered complete.
     *
     * @param kineticGestureSequence
     * @return true if the collector is considered complete with the sequence, false otherwise
     */
    abstract protected boolean isSequenceComplete(List<KineticGesture> kineticGestureSequence);


    /**
     * This interface is implemented by creators of the KineticGestureCollector. The purpose of this
     * interface is to provide a mechanism for the creator to execute code when the KineticGestureSequence
     * is considered complete. This would include things such as sending the KineticCollector to a server,
     * saving the KineticGestureSequence etc
     */
    public interface OnKineticGestureSequenceCompleteListener{
        /**
         * Receives the collector's own list, not a copy; it stays intact after reinitialize
         * because a new list is created then.
         */
        void onKineticGestureSequenceComplete(ArrayList<KineticGesture> kineticGestureSequence);
    }

}
