package com.syvoza.kineticlib.kineticgesture;

import android.os.AsyncTask;

/**
 * The purpose of this class is to provide a background facility for validating a KineticGesture
 * and notifying clients registered with the <code>OnValidationResultListener</code> interface of
 * the result of the validation.
 * <p>
 * Subclasses must implement the abstract method
 * <code>Boolean validateInBackground(KineticGesture kineticGesture);</code> to do the actual validation.
 * Callers can then use <code>setOnValidationResultListener</code> to register with the valiator
 * to be notified of the validation result and take any action. The validator will perform the
 * abstract method on a background thread so no need for callers to do that and will then notify
 * the <code>OnValidationResultListener</code> of the result.
 */
public abstract class KineticGestureStructureValidator {
    /**
     * This field is read when the task finishes, so the listener set at that time is notified, not
     * the one set when validate was called.
     */
    private OnValidationResultListener mOnValidationResultListener;

    /**
     * Create an AsyncTask to validate the KineticGesture object. The validation results will be
     * communicated back to the client through the <code>OnValidationResultListener</code>
     *
     * @param kineticGesture
     */
    public void validate(KineticGesture kineticGesture) {
        // A new task is made for every call because an AsyncTask can run only once. On the thread
        // pool several validations can run at the same time, so results may arrive out of call
        // order.
        KineticGestureValidationTask kineticGestureValidationTask = new KineticGestureValidationTask(kineticGesture);
        kineticGestureValidationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Implemented by subclasses to indicate whether the kineticGesture is valid for processing by
     * the application.
     *
     * @param kineticGesture
     * @return true if the kineticGesture is valid, false otherwise
     */
    abstract protected Boolean validateInBackground(KineticGesture kineticGesture);

    /**
     * The purpose of this interface is to provide a mechanism for callers to execute some code in
     * the event a kinetic gesture passed or failed a given validation criteria. For example
     * collectors may recieve notification that a gesture failed a validation criteria and then take
     * some action like pop up a dialog box or reset a bunch of counters etc.
     */
    public interface OnValidationResultListener {
        void onValidationSuccess(KineticGesture kineticGesture);

        void onValidationFail(KineticGesture kineticGesture);
    }

    /**
     * Method for clients to register for notification of validation status of the KineticGesture
     *
     * @param onValidationResultListener
     */
    public void setOnValidationResultListener(OnValidationResultListener onValidationResultListener) {
        mOnValidationResultListener = onValidationResultListener;
    }

    public OnValidationResultListener getOnValidationResultListener() {
        return mOnValidationResultListener;
    }

    /**
     * The purpose of this subclass is to perform the validation of the KineticGesture on a AsyncTask
     * and notify the client of the result
     */
    private class KineticGestureValidationTask extends AsyncTask<Void, Void, Boolean> {
        private KineticGesture asyncTaskKineticGesture;

        /**
         * Constructor
         *
         * @param kineticGesture the KineticGesture object to validate
         */
        public KineticGestureValidationTask(KineticGesture kineticGesture) {
            asyncTaskKineticGesture = kineticGesture;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread, so implementations must not touch views and see the
            // gesture as it is at that moment.
            return validateInBackground(asyncTaskKineticGesture);
        }

        @Override
        protected void onPostExecute(Boolean isValid) {
            // Runs on the main thread. The Boolean is unboxed, so validateInBackground must never
            // return null. With no listener set, the result is dropped.
            if (isValid && mOnValidationResultListener != null) {
                mOnValidationResultListener.onValidationSuccess(asyncTaskKineticGesture);
            }

            if (!isValid && mOnValidationResultListener != null) {
                mOnValidationResultListener.onValidationFail(asyncTaskKineticGesture);
            }
        }
    }
}
