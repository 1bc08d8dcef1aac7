package com.syvoza.kineticlib.authenticators;

import android.os.AsyncTask;
import android.util.Log;

import com.syvoza.kineticlib.kineticgesture.KineticGesture;
import com.syvoza.kineticlib.models.AddToModelResponse;
import com.syvoza.kineticlib.models.AppKeyResponse;
import com.syvoza.kineticlib.models.CheckProfileResponse;
import com.syvoza.kineticlib.models.ConfirmProfileResponse;
import com.syvoza.kineticlib.models.CreateProfileResponse;
import com.syvoza.kineticlib.models.KineticAuthenticationResponse;
import com.syvoza.kineticlib.models.KineticCheckDeviceResponse;
import com.syvoza.kineticlib.models.Profile;
import com.syvoza.kineticlib.models.ReportActionResponse;
import com.syvoza.kineticlib.utils.ContextualInfoDataGenerator;
import com.syvoza.kineticlib.utils.DeviceInfoDataGenerator;

import java.util.ArrayList;

/**
 * Each public operation starts a new AsyncTask on THREAD_POOL_EXECUTOR, so operations run in
 * parallel. Their results may reach the listeners in a different order from the calls. Subclasses
 * supply the blocking work in the *InBackground methods. Results are delivered on the main thread
 * through onPostExecute, with one listener slot per operation.
 */
public abstract class KineticAuthenticator {

    /**
     * The default Profile to be used with the authenticate method.
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator#authenticate(String, String, String, ArrayList)
     */
    private Profile mDefaultProfile;

    /**
     * Generator for the Device Information data.
     */
    private DeviceInfoDataGenerator mDeviceInfoDataGenerator;

    /**
     * Generator for the Contextual Information data.
     */
    private ContextualInfoDataGenerator mContextualInfoDataGenerator;

    /**
     * An interface that can be added to the KineticAuthenticator class to listen for successful or failed
     * authentications.
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator#authenticate(Profile, String, String, String, ArrayList)
     * @see Profile
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator#setOnAuthenticationResultListener(OnAuthenticationResultListener)
     */
    public interface OnAuthenticationResultListener {
        /**
         * Unlike the other callbacks, this one is called from the background thread before the
         * request is made. Implementations must not touch UI views directly.
         */
        void onWillAuthentication(String authTransId);

        void onAuthenticationSuccess(String authTransId, KineticAuthenticationResponse authenticationResponse);
        void onAuthenticationFail(String authTransId, KineticAuthenticationResponse authenticationResponse);
    }

    /**
     * An interface that can be added to the KineticAuthenticator class to listen for successful or failed
     * reporting of an action to the server.
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator#reportAction(Profile, String, String, String, String)
     * @see Profile
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator#setOnReportActionResultListener(OnReportActionResultListener)
     */
    public interface OnReportActionResultListener {
        void onReportActionSuccess(ReportActionResponse reportActionResponse);
        void onReportActionFail(ReportActionResponse reportActionResponse);
    }

    /**
     * An interface that can be added to the KineticAuthenticator class to listen for successful or failed Creation of profiles.
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator#createProfile(Profile)
     * @see Profile
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator#setOnCreateProfileResultListener(KineticAuthenticator.OnCreateProfileResultListener)
     */
    public interface OnCreateProfileResultListener {
        void onCreateProfileSuccess(Profile profile, CreateProfileResponse createProfileResponse);
        void onCreateProfileFail(Profile profile, CreateProfileResponse createProfileResponse);
    }

    /**
     * An interface that can be added to the KineticAuthenticator class to listen for successful or failed confirmation of
     * a profile.
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator#confirmProfile(Profile, String, String)
     * @see Profile
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator#setOnConfirmProfileResultListener(KineticAuthenticator.OnConfirmProfileResultListener)
     */
    public interface OnConfirmProfileResultListener {
        void onConfirmProfileSuccess(Profile profile, ConfirmProfileResponse confirmProfileResponse);
        void onConfirmProfileFail(Profile profile, ConfirmProfileResponse confirmProfileResponse);
    }

    /**
     * An interface that can be added to the KineticAuthenticator class to listen for successful or failed check of a profile
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator#checkProfile(Profile)
     */
    public interface OnCheckProfileResultListener {
        void onCheckProfileSuccess(Profile profile, CheckProfileResponse checkProfileResponse);
        void onCheckProfileFail(Profile profile, CheckProfileResponse checkProfileResponse);
    }

    /**
     * An interface that can be added to the KineticAuthenticator class to listen for successful or failed check of a device
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator#checkDevice(Profile)
     */
    public interface OnCheckDeviceResultListener {
        void onCheckDeviceSuccess(KineticCheckDeviceResponse checkDeviceResponse);
        void onCheckDeviceFail(KineticCheckDeviceResponse checkDeviceResponse);
    }

    /**
     * An interface that can be added to the KineticAuthenticator class to listen for successful or failed AddToModel
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator#addToModel(ArrayList)
     */
    public interface OnAddToModelResultListener {
        void onAddToModelSuccess(AddToModelResponse addToModelResponse);
        void onAddToModelFail(AddToModelResponse addToModelResponse);
    }

    /**
     * An interface that can be added to the KineticAuthenticator class to receive the result of setting the app code
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator#setAppCode(String)
     */
    public interface OnAppCodeResultListener {
        /**
         * Receives the AppKeyResponse for both success and failure. This interface has no separate
         * fail callback.
         */
        void onAppKeySecretReturn(AppKeyResponse appKeyResponse);
    }

    /**
     * Listener notified of authentication results.
     */
    private OnAuthenticationResultListener mOnAuthenticationResultListener;

    /**
     * Listener notified of report action results.
     */
    private OnReportActionResultListener mOnReportActionResultListener;

    /**
     * Listener notified of create profile results.
     */
    private OnCreateProfileResultListener mOnCreateProfileResultListener;

    /**
     * Listener notified of confirm profile results.
     */
    private OnConfirmProfileResultListener mOnConfirmProfileResultListener;

    /**
     * Listener notified of check profile results.
     */
    private OnCheckProfileResultListener mOnCheckProfileResultListener;

    /**
     * Listener notified of check device results.
     */
    private OnCheckDeviceResultListener mOnCheckDeviceResultListener;

    /**
     * Listener notified of app code results.
     */
    private OnAppCodeResultListener mOnAppCodeResultListener;

    /**
     * Listener notified of add to model results.
     */
    private OnAddToModelResultListener mOnAddToModelResultListener;

    /**
     * No argument constructor for KineticAuthentication.
     */
    public KineticAuthenticator() {

    }

    /**
     * The constructor for the KineticAuthenticator containing a Profile.
     * @param profile the profile used for authentications.
     * @see Profile
     */
    public KineticAuthenticator(Profile profile) {
        // The device and contextual generators stay null with this constructor until their setters
        // are called.
        mDefaultProfile = profile;
    }

    /**
     * The constructor for containing a Profile and device data generator.
     * @param profile the profile used for authentications.
     * @see Profile
     */
    public KineticAuthenticator(Profile profile, DeviceInfoDataGenerator deviceInfoDataGenerator, ContextualInfoDataGenerator contextualInfoDataGenerator) {
        // The generators are stored as given. This class never checks them for null.
        mDefaultProfile = profile;
        mDeviceInfoDataGenerator = deviceInfoDataGenerator;
        mContextualInfoDataGenerator = contextualInfoDataGenerator;
    }

    /**
     * Returns profile default profile used for current authentications
     * @return mDefaultProfile is a Profile class private variable
     * @see KineticAuthenticator#authenticate(String, String, String, ArrayList)
     * @see KineticAuthenticator#authenticate(Profile, String, String, String, ArrayList)
     */
    public Profile getDefaultProfile() {
        return mDefaultProfile;
    }

    /**
     * Sets the profile for the KineticAuthenticator
     * @param profile the profile used for authentications.
     * @see KineticAuthenticator#authenticate(String, String, String, ArrayList)
     * @see KineticAuthenticator#authenticate(Profile, String, String, String, ArrayList)
     */
    public void setDefaultProfile(Profile profile) {
        mDefaultProfile = profile;
    }

    /**
     * Returns the DeviceInfoDataGenerator
     */
    public DeviceInfoDataGenerator getDeviceInfoDataGenerator() {
        return mDeviceInfoDataGenerator;
    }

    /**
     * Sets the DeviceInfoDataGenerator function that generates the Device Info string
     */
    public void setDeviceInfoDataGenerator (DeviceInfoDataGenerator deviceInfoDataGenerator) {
        mDeviceInfoDataGenerator = deviceInfoDataGenerator;
    }

    /**
     * Returns the ContextualInfoDataGenerator
     */
    public ContextualInfoDataGenerator getContextualInfoDataGenerator() {
        return mContextualInfoDataGenerator;
    }

    /**
     * Sets the ContextualInfoDataGenerator to get Contextual Info
     * @param contextualInfoDataGenerator
     */
    public void setContextualInfoDataGenerator (ContextualInfoDataGenerator contextualInfoDataGenerator) {
        mContextualInfoDataGenerator = contextualInfoDataGenerator;
    }

    /**
     * Method for calling checkProfile with a {@link Profile}.
     * The check runs asynchronously and its result is passed to the OnCheckProfileResultListener.
     * @param profile the profile to check.
     * @see Profile
     */
    public void checkProfile(Profile profile) {
        CheckProfileTask task = new CheckProfileTask(profile);
        // THREAD_POOL_EXECUTOR runs tasks in parallel rather than one after another. Two
        // overlapping checkProfile calls can therefore finish in either order.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Performs the check of the {@link Profile} on a background thread.
     * @param profile the profile to check
     * @see Profile
     */
    abstract protected CheckProfileResponse checkProfileInBackground(Profile profile);

    /**
     * Holds the profile given to checkProfile so that the same instance is passed back to the
     * listener with the response.
     */
    private class CheckProfileTask extends AsyncTask<Void, Void, CheckProfileResponse> {

        private Profile mProfile;

        public CheckProfileTask(final Profile profile) {
            this.mProfile = profile;
        }

        @Override
        protected CheckProfileResponse doInBackground(Void... params) {
            // This runs on a pool worker thread, so checkProfileInBackground may block on network
            // or disk I/O without freezing the UI.
            return KineticAuthenticator.this.checkProfileInBackground(mProfile);
        }

        @Override
        protected void onPostExecute(CheckProfileResponse checkProfileResponse) {
            // The listener is read when the task finishes, not when it is started. A listener set
            // after the call still gets the result, and a cleared listener makes the result
            // disappear without any notice.
            if (KineticAuthenticator.this.mOnCheckProfileResultListener != null) {
                // isSuccessful is called on whatever checkProfileInBackground returned, so that
                // method must never return null while a listener is set. A null would throw on the
                // main thread.
                if (checkProfileResponse.isSuccessful()) {
                    KineticAuthenticator.this.mOnCheckProfileResultListener.onCheckProfileSuccess(mProfile, checkProfileResponse);
                } else {
                    KineticAuthenticator.this.mOnCheckProfileResultListener.onCheckProfileFail(mProfile, checkProfileResponse);
                }
            }
        }
    }

    /**
     * Retrieves a private variable {@link OnCheckProfileResultListener}
     * @return the OnCheckProfileResultListener
     * @see KineticAuthenticator.OnCheckProfileResultListener
     */
    public OnCheckProfileResultListener getOnCheckProfileResultListener() {
        return mOnCheckProfileResultListener;
    }

    /**
     * Sets the private variable OnCheckProfileResultListener to the specified listener.
     * @param listener is the listener
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator.OnCheckProfileResultListener
     */
    public void setOnCheckProfileResultListener(OnCheckProfileResultListener listener) {
        mOnCheckProfileResultListener = listener;
    }

    /**
     * Sets the private variable OnAppCodeResultListener to the specified listener.
     * @param listener is the listener
     */
    public void setAppCodeResultListener(OnAppCodeResultListener listener) {
        mOnAppCodeResultListener = listener;
    }

    /**
     * Method for calling setAppCode with an String.
     * The result is passed to the OnAppCodeResultListener.
     * @param code
     */
    public void setAppCode(String code) {
        AppCodeTask task = new AppCodeTask(code);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Method for calling for setting AppCode
     */
    abstract protected AppKeyResponse setAppCodeInBackground(String appCode);

    /**
     * mAppCode is final because it is set once here and only read from the background thread.
     */
    private class AppCodeTask extends AsyncTask<Void, Void, AppKeyResponse> {

        private final String mAppCode;

        public AppCodeTask(final String code) {
            this.mAppCode = code;
        }

        @Override
        protected AppKeyResponse doInBackground(Void... params) {
            return KineticAuthenticator.this.setAppCodeInBackground(mAppCode);
        }

        @Override
        protected void onPostExecute(AppKeyResponse appKeyResponse) {
            // The response is handed over without any success check and may be null. The listener
            // must tell success from failure itself.
            if (KineticAuthenticator.this.mOnAppCodeResultListener != null) {
                KineticAuthenticator.this.mOnAppCodeResultListener.onAppKeySecretReturn(appKeyResponse);
            }
        }
    }

    /**
     * Method for calling createProfile with a {@link Profile}.
     * @param profile the profile which will be sent
     * to initiate a create profile request.
     * @see Profile
     */
    public void createProfile(Profile profile) {
        CreateProfileTask task = new CreateProfileTask(profile);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Performs the creation of the {@link Profile} on a background thread.
     * @param profile the profile to create
     * @see Profile
     */
    abstract protected CreateProfileResponse createProfileInBackground(Profile profile);

    /**
     * The profile given to createProfile is passed unchanged to the background method and then
     * back to the listener.
     */
    private class CreateProfileTask extends AsyncTask<Void, Void, CreateProfileResponse> {

        private Profile mProfile;

        public CreateProfileTask(final Profile profile) {
            this.mProfile = profile;
        }

        @Override
        protected CreateProfileResponse doInBackground(Void... params) {
            return KineticAuthenticator.this.createProfileInBackground(this.mProfile);
        }

        @Override
        protected void onPostExecute(CreateProfileResponse createProfileResponse) {
            if (KineticAuthenticator.this.mOnCreateProfileResultListener != null) {
                // createProfileInBackground must return a non-null response whenever a listener is
                // set, because isSuccessful is called on it.
                if (createProfileResponse.isSuccessful()) {
                    KineticAuthenticator.this.mOnCreateProfileResultListener.onCreateProfileSuccess(this.mProfile, createProfileResponse);
                } else {
                    KineticAuthenticator.this.mOnCreateProfileResultListener.onCreateProfileFail(this.mProfile, createProfileResponse);
                }
            }
        }
    }

    /**
     * Sets the private variable OnCreateProfileResultListener to the specified listener.
     * @param listener
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator.OnCreateProfileResultListener
     */
    public void setOnCreateProfileResultListener(OnCreateProfileResultListener listener) {
        mOnCreateProfileResultListener = listener;
    }

    /**
     * Method for calling confirmProfile with a {@link Profile}.
     * @param profile the profile which will be sent
     * to initiate a confirm profile request.
     * @param pCode
     * @see Profile
     */
    public void confirmProfile(Profile profile, String pCode, String reason) {
        ConfirmProfileTask task = new ConfirmProfileTask(profile,pCode,reason);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets the private variable OnConfirmProfileResultListener to the specified listener.
     * @param listener
     * @see OnConfirmProfileResultListener
     */
    public void setOnConfirmProfileResultListener(OnConfirmProfileResultListener listener) {
        mOnConfirmProfileResultListener = listener;
    }

    /**
     * Performs the confirmation of the {@link Profile} with the given pCode on a background thread.
     * @param profile the profile to confirm
     * @param pCode
     * @param reason
     * @see Profile
     */
    abstract protected ConfirmProfileResponse confirmProfileInBackground(Profile profile, String pCode, String reason);

    private class ConfirmProfileTask extends AsyncTask<Void, Void, ConfirmProfileResponse> {

        private final String mPCode;
        private final String mAction;
        private Profile mProfile;

        /**
         * The reason passed to confirmProfile is stored as mAction and given to
         * confirmProfileInBackground as its third argument.
         */
        public ConfirmProfileTask(final Profile profile, final String pCode, final String action) {
            this.mProfile = profile;
            this.mPCode = pCode;
            this.mAction = action;
        }

        @Override
        protected ConfirmProfileResponse doInBackground(Void... params) {
            return KineticAuthenticator.this.confirmProfileInBackground(this.mProfile , this.mPCode, this.mAction);
        }

        @Override
        protected void onPostExecute(ConfirmProfileResponse confirmProfileResponse) {
            if (KineticAuthenticator.this.mOnConfirmProfileResultListener != null) {
                // confirmProfileInBackground must return a non-null response whenever a listener
                // is set, because isSuccessful is called on it.
                if (confirmProfileResponse.isSuccessful()) {
                    KineticAuthenticator.this.mOnConfirmProfileResultListener.onConfirmProfileSuccess(this.mProfile, confirmProfileResponse);
                } else {
                    KineticAuthenticator.this.mOnConfirmProfileResultListener.onConfirmProfileFail(this.mProfile, confirmProfileResponse);
                }
            }
        }
    }

    /**
     * Method for calling authenticate with an arrayList of {@link KineticGesture} objects. It will
     * internally call the {@link KineticAuthenticator#authenticate(Profile, String, String, String, ArrayList)} with this
     * KineticAuthenticator's internally stored profile.
     * @param kineticGestures is an arrayList of {@link KineticGesture} objects.
     * @see Profile
     * @see KineticAuthenticator#KineticAuthenticator()
     * @see KineticAuthenticator#KineticAuthenticator(Profile)
     */
    public void authenticate(String authTransId, String transactionid, final String mode, ArrayList<KineticGesture> kineticGestures) {
        // mDefaultProfile is read at call time. It is null if the no-argument constructor was used
        // and setDefaultProfile was never called.
        this.authenticate(mDefaultProfile, authTransId, transactionid, mode, kineticGestures);
    }

    /**
     * Method for calling authenticate with a {@link Profile} and a arraylist of
     * {@link KineticGesture} objects of sequential raw data.
     * @param profile the profile which will be sent to the server
     * @param kineticGestures arrayList of turns containing sequential raw data.
     * @see Profile
     * @see KineticAuthenticationResponse
     * @see KineticAuthenticator.OnAuthenticationResultListener
     */
    public void authenticate(Profile profile, String authTransId, String transactionid, final String mode, ArrayList<KineticGesture> kineticGestures) {
        // A null profile is only logged. The task is still created and run with null, so
        // authenticateInBackground receives it as is.
        if (profile == null) {
            Log.e("KineticAuthenticator", "authentication error (" + this.toString() + "): Profile is null");
        }
        // The profile, ids and gesture list are captured now. Later calls to setDefaultProfile do
        // not affect a task already started.
        final KineticAuthenticationTask task = new KineticAuthenticationTask(profile, authTransId, transactionid, mode, kineticGestures);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Performs the authentication on a background thread
     * with the passed in Profile and arraylist of {@link KineticGesture}.
     * @param kineticGestures is an arraylist of {@link KineticGesture} that contains turns that make
     *                                            up the kinetic gesture sequence the user performed.
     * @return will return a KineticAuthenticationResponse with the results of the authentication.
     */
    abstract protected KineticAuthenticationResponse authenticateInBackground(Profile profile, String transactionid, final String mode, ArrayList<KineticGesture> kineticGestures);

    /**
     * Retrieves a private variable {@link OnAuthenticationResultListener}
     * @return the OnAuthenticationResultListener
     * @see OnAuthenticationResultListener
     */
    public OnAuthenticationResultListener getOnAuthenticationResultListener() {
        return mOnAuthenticationResultListener;
    }

    /**
     * Sets the private variable OnAuthenticationResultListener to the specified listener.
     * @param listener is the listener
     * @see KineticAuthenticator.OnAuthenticationResultListener
     */
    public void setOnAuthenticationResultListener(OnAuthenticationResultListener listener) {
        mOnAuthenticationResultListener = listener;
    }

    private class KineticAuthenticationTask extends AsyncTask<Void, Void, KineticAuthenticationResponse> {

        private ArrayList<KineticGesture> mKineticGestureSequence;
        private Profile mProfile;
        private String mAuthTransId;
        private String mTransactionRefId;
        private String mMode;

        public KineticAuthenticationTask(Profile profile, String authTransId, String transactionid, final String mode, ArrayList<KineticGesture> kineticGestures) {
            this.mProfile = profile;
            // The caller's list is stored by reference, not copied. Changes made to it before the
            // background method reads it will be sent.
            this.mKineticGestureSequence = kineticGestures;
            this.mAuthTransId = authTransId;
            this.mTransactionRefId = transactionid;
            this.mMode = mode;
        }

        @Override
        protected KineticAuthenticationResponse doInBackground(Void... params) {
            // This callback fires from doInBackground, so it runs on a pool worker thread rather
            // than the main thread, and it fires before authenticateInBackground starts. The
            // listener is read again in onPostExecute, so replacing it in between can send the
            // start and the result to different listeners.
            if (KineticAuthenticator.this.mOnAuthenticationResultListener != null) {
                KineticAuthenticator.this.mOnAuthenticationResultListener.onWillAuthentication(this.mAuthTransId);
            }
            // authTransId is not passed to the subclass. It only tags the listener callbacks, so
            // callers running several authentications at once can match each result to its
            // request.
            return KineticAuthenticator.this.authenticateInBackground(this.mProfile, mTransactionRefId, this.mMode, this.mKineticGestureSequence);
        }

        @Override
        protected void onPostExecute(KineticAuthenticationResponse kineticAuthenticationResponse) {
            if (KineticAuthenticator.this.mOnAuthenticationResultListener != null) {
                // authenticateInBackground must return a non-null response whenever a listener is
                // set, because isSuccessful is called on it here on the main thread.
                if (kineticAuthenticationResponse.isSuccessful()) {
                    KineticAuthenticator.this.mOnAuthenticationResultListener.onAuthenticationSuccess(this.mAuthTransId, kineticAuthenticationResponse);
                } else {
                    // The failure is logged before the listener is called. No log is written when
                    // no listener is set.
                    Log.e("KineticAuthenticator", "on PostExecute - Authentication Failed");
                    KineticAuthenticator.this.mOnAuthenticationResultListener.onAuthenticationFail(this.mAuthTransId, kineticAuthenticationResponse);
                }
            }
        }
    }

    /* -- Methods to report action back to the server -- */

    public void reportAction(String profileId, final String authTransactionId, final String action, final String type) {
        // extraInfo defaults to an empty string, not null, so reportActionInBackground always gets
        // a non-null extraInfo from this overload.
        this.reportAction(mDefaultProfile, profileId, authTransactionId, action, "", type);
    }

    public void reportAction(String profileId, final String authTransactionId, final String action, String extraInfo, final String type) {
        this.reportAction(mDefaultProfile, profileId, authTransactionId, action, extraInfo, type);
    }

    public void reportAction(Profile profile, String profileId, final String authTransactionId, final String action, final String type) {
        // Same default as above: extraInfo becomes an empty string.
        this.reportAction(profile, profileId, authTransactionId, action, "", type);
    }

    public void reportAction(Profile profile, String profileId, final String authTransactionId, final String action, String extraInfo, final String type) {
        // Mode defaults to "live" here. The mode-less overloads all arrive at this one, so they
        // all report in "live" mode.
        this.reportAction(profile, profileId, authTransactionId, action, extraInfo, "live", type);
    }

    public void reportAction(Profile profile, String profileId, final String authTransactionId, final String action, String extraInfo, final String mode, final String type) {
        ReportActionTask task = new ReportActionTask(profile, profileId, authTransactionId, action, extraInfo, mode, type);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Retrieves a private variable {@link OnReportActionResultListener}
     * @return the OnReportActionResultListener
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator.OnReportActionResultListener
     */
    public OnReportActionResultListener getOnReportActionResultListener() {
        return mOnReportActionResultListener;
    }

    /**
     * Sets the private variable OnReportActionResultListener to the specified listener.
     * @param listener is the listener
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator.OnReportActionResultListener
     */
    public void setOnReportActionResultListener(OnReportActionResultListener listener) {
        mOnReportActionResultListener = listener;
    }

    abstract protected ReportActionResponse reportActionInBackground(Profile profile, String profileId, final String authTransactionId, final String action, final String extraInfo, final String mode, final String type);

    private class ReportActionTask extends AsyncTask<Void, Void, ReportActionResponse> {

        private Profile mProfile;
        private String mProfileId;
        private String mAuthTransactionId;
        private String mAction;
        private String mExtraInfo;
        private String mMode;
        private String mType;

        public ReportActionTask(Profile profile, String profileId, final String authTransactionId, final String action, String extraInfo, final String mode, final String type) {
            this.mProfile = profile;
            this.mProfileId = profileId;
            this.mAuthTransactionId = authTransactionId;
            this.mAction = action;
            this.mExtraInfo = extraInfo;
            this.mMode = mode;
            this.mType = type;
        }

        @Override
        protected ReportActionResponse doInBackground(Void... params) {
            return KineticAuthenticator.this.reportActionInBackground(this.mProfile, mProfileId, this.mAuthTransactionId, this.mAction, this.mExtraInfo, this.mMode, this.mType);
        }

        @Override
        protected void onPostExecute(ReportActionResponse reportActionResponse) {
            if (KineticAuthenticator.this.mOnReportActionResultListener != null) {
                // reportActionInBackground must return a non-null response whenever a listener is
                // set, because isSuccessful is called on it.
                if (reportActionResponse.isSuccessful()) {
                    KineticAuthenticator.this.mOnReportActionResultListener.onReportActionSuccess(reportActionResponse);
                } else {
                    KineticAuthenticator.this.mOnReportActionResultListener.onReportActionFail(reportActionResponse);
                }
            }
        }
    }

    //check device
    public void checkDevice(Profile profile, String mode, boolean ignoreCallback) {
        // ignoreCallback lets a caller run the check without notifying the shared
        // OnCheckDeviceResultListener. Other checkDevice calls keep reporting to it.
        CheckDeviceTask task = new CheckDeviceTask(profile, mode, ignoreCallback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void checkDevice(Profile profile) {
        // Defaults are mode "live" and callbacks enabled, the same defaults reportAction uses for
        // mode.
        CheckDeviceTask task = new CheckDeviceTask(profile, "live", false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void checkDevice(Profile profile, String mode) {
        CheckDeviceTask task = new CheckDeviceTask(profile, mode, false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Retrieves a private variable {@link OnCheckDeviceResultListener}
     * @return the onCheckDeviceResultListener
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator.OnCheckDeviceResultListener
     */
    public OnCheckDeviceResultListener getOnCheckDeviceResultListener() {
        return mOnCheckDeviceResultListener;
    }

    /**
     * Sets the private variable OnCheckDeviceResultListener to the specified listener.
     * @param listener is the listener
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator.OnCheckDeviceResultListener
     */
    public void setOnCheckDeviceResultListener(OnCheckDeviceResultListener listener) {
        mOnCheckDeviceResultListener = listener;
    }

    abstract protected KineticCheckDeviceResponse checkDeviceInBackground(Profile profile, final String mode);

    private class CheckDeviceTask extends AsyncTask<Void, Void, KineticCheckDeviceResponse> {

        private Profile mProfile;
        private boolean mIgnoreCallback;
        private String mMode;

        public CheckDeviceTask(Profile profile, final String mode, boolean ignoreCallback) {
            this.mProfile = profile;
            this.mMode = mode;
            this.mIgnoreCallback = ignoreCallback;
        }

        @Override
        protected KineticCheckDeviceResponse doInBackground(Void... params) {
            return KineticAuthenticator.this.checkDeviceInBackground(this.mProfile, this.mMode);
        }

        @Override
        protected void onPostExecute(KineticCheckDeviceResponse checkDeviceResponse) {

            // With ignoreCallback set, the background check still runs, but its response is
            // dropped before the listener or isSuccessful is ever reached. A null response is
            // therefore harmless only in this case.
            if(this.mIgnoreCallback) {
                return;
            }

            if (KineticAuthenticator.this.mOnCheckDeviceResultListener != null) {
                // Reached only when ignoreCallback is false. checkDeviceInBackground must then
                // return a non-null response if a listener is set.
                if (checkDeviceResponse.isSuccessful()) {
                    KineticAuthenticator.this.mOnCheckDeviceResultListener.onCheckDeviceSuccess(checkDeviceResponse);
                } else {
                    KineticAuthenticator.this.mOnCheckDeviceResultListener.onCheckDeviceFail(checkDeviceResponse);
                }
            }
        }
    }

    /**
     * Method to add session data to model to train, using the default profile.
     * @param kineticGestures is an arraylist of {@link KineticGesture} that contains turns that make
     *                                            up the kinetic gesture sequence the user performed.
     * @see Profile
     */
    public void addToModel(ArrayList<KineticGesture> kineticGestures) {
        // Uses mDefaultProfile as it is at this moment, which may be null. addToModelInBackground
        // gets no null check from this class.
        this.addToModel(mDefaultProfile , kineticGestures);
    }

    /**
     * Method to add session data to model to train
     * @param profile
     * @param kineticGestures is an arraylist of {@link KineticGesture} that contains turns that make
     *                                            up the kinetic gesture sequence the user performed.
     * @see Profile
     * @see AddToModelResponse
     * @see KineticAuthenticator.OnAddToModelResultListener
     */
    public void addToModel(Profile profile , ArrayList<KineticGesture> kineticGestures) {
        AddToModelTask task = new AddToModelTask(profile , kineticGestures);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adds the session data to the model on a background thread
     * with the passed in Profile and arraylist of {@link KineticGesture}.
     * @param kineticGestures is an arraylist of {@link KineticGesture} that contains turns that make
     *                                            up the kinetic gesture sequence the user performed.
     * @return will return an AddToModelResponse with the result of the operation.
     */
    abstract protected AddToModelResponse addToModelInBackground(Profile profile, ArrayList<KineticGesture> kineticGestures);

    /**
     * Retrieves a private variable {@link OnAddToModelResultListener}
     * @return the OnAddToModelResultListener
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator.OnAddToModelResultListener
     */
    public OnAddToModelResultListener getOnAddToModelResultListener() {
        return mOnAddToModelResultListener;
    }

    /**
     * Sets the private variable OnAddToModelResultListener to the specified listener.
     * @param listener is the listener
     * @see com.syvoza.kineticlib.authenticators.KineticAuthenticator.OnAddToModelResultListener
     */
    public void setOnAddToModelResultListener(OnAddToModelResultListener listener) {
        mOnAddToModelResultListener = listener;
    }

    private class AddToModelTask extends AsyncTask<Void, Void, AddToModelResponse> {

        private ArrayList<KineticGesture> mKineticGestureSequence;
        private Profile mProfile;

        /**
         * The gesture list is kept by reference, as in the authentication task, so the caller
         * should not change it until the task has run.
         */
        public AddToModelTask(Profile profile, ArrayList<KineticGesture> kineticGestures) {
            this.mProfile = profile;
            this.mKineticGestureSequence = kineticGestures;
        }

        @Override
        protected AddToModelResponse doInBackground(Void... params) {
            return KineticAuthenticator.this.addToModelInBackground(this.mProfile, this.mKineticGestureSequence);
        }

        @Override
        protected void onPostExecute(AddToModelResponse addToModelResponse) {
            if (KineticAuthenticator.this.mOnAddToModelResultListener != null) {
                // addToModelInBackground must return a non-null response whenever a listener is
                // set, because isSuccessful is called on it.
                if (addToModelResponse.isSuccessful()) {
                    KineticAuthenticator.this.mOnAddToModelResultListener.onAddToModelSuccess(addToModelResponse);
                } else {
                    KineticAuthenticator.this.mOnAddToModelResultListener.onAddToModelFail(addToModelResponse);
                }
            }
        }
    }

}
