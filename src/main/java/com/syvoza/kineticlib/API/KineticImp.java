package com.syvoza.kineticlib.API;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.syvoza.kineticlib.AuthContext.KineticAuthContext;
import com.syvoza.kineticlib.authenticators.KineticAuthenticator;
import com.syvoza.kineticlib.devicefingerprint.LocationUtility;
import com.syvoza.kineticlib.models.AppKeyResponse;
import com.syvoza.kineticlib.models.CheckProfileResponse;
import com.syvoza.kineticlib.models.ConfirmProfileResponse;
import com.syvoza.kineticlib.models.CreateProfileResponse;
import com.syvoza.kineticlib.models.KineticAuthenticationResponse;
import com.syvoza.kineticlib.models.KineticCheckDeviceResponse;
import com.syvoza.kineticlib.models.KineticServerConfig;
import com.syvoza.kineticlib.models.Profile;
import com.syvoza.kineticlib.models.ReportActionResponse;
import com.syvoza.kineticlib.networking.KineticPlatformClient;
import com.syvoza.kineticlib.sensors.KineticSensorManager;
import com.syvoza.kineticlib.touch.AutoAuthOnKineticSwipeTouchListener;
import com.syvoza.kineticlib.touch.OnKineticTouchListener;

import java.util.HashMap;

/**
 * Implementation of Kinetic. It keeps one process-wide instance, reachable through getInstance,
 * and stores the app key, secret, encryption flag and profile codes in the "kineticPlatformPrefs"
 * preferences. It routes the authenticator's callbacks to the listeners of the latest caller. Each
 * listener field holds only the most recent caller's listener: a second call before the first
 * result arrives replaces the first caller's listeners.
 */
class KineticImp implements Kinetic{

    //Set metadata name for SYVOZA_APP_KEY, SYVOZA_APP_SECRET and SYVOZA_APP_ENCRYPTION
    String SYVOZA_APP_KEY = "syvoza_app_key";
    String SYVOZA_APP_SECRET = "syvoza_app_secret";
    String SYVOZA_APP_ENCRYPTION = "syvoza_app_encryption";

    /**
     * The profile code is stored under a composite key: KINETIC_PLATFORM_PROFILE_CODE + uCode +
     * profileName, or KINETIC_PLATFORM_PROFILE_CODE + uCode when the name is empty. For example,
     * uCode "123" with name "bob" gives "kineticPlatformProfileCode123bob", and uCode "123" with
     * no name gives "kineticPlatformProfileCode123". The profile name is stored under
     * KINETIC_PLATFORM_PROFILE_NAME + uCode, for example "kineticPlatformName123". Every method
     * that builds these keys must keep this exact concatenation, or stored profiles can no longer
     * be found.
     */
    private static final String KINETIC_PLATFORM_PREFS = "kineticPlatformPrefs";
    private static final String KINETIC_PLATFORM_APP_KEY = "kineticPlatformAppKey";
    private static final String KINETIC_PLATFORM_APP_SECRET = "kineticPlatformAppSecret";
    private static final String KINETIC_PLATFORM_APP_ENCRYPT = "kineticPlatformAppEncrypt";
    private static final String KINETIC_PLATFORM_PROFILE_CODE = "kineticPlatformProfileCode";
    private static final String KINETIC_PLATFORM_U_CODE = "kineticPlatformUCode";
    private static final String KINETIC_PLATFORM_PROFILE_NAME = "kineticPlatformName";
    private static final String KINETIC_PLATFORM_DEVICE_INFO_SETTING = "kineticPlatformDeviceInfoSetting";

    private static final String TAG = "KPHelperClient";
    private static KineticImp mKineticImpPlatformHelper = null;
    private KineticAuthenticator mKineticAuthenticator;
    private Context mContext = null;
    private KineticSensorManager mKineticSensorManager;
    private String mSyvozaAppKey;
    private String mSyvozaAppSecret;
    private boolean mEncryption = true;
    private boolean mAttackMode = false;
    private SharedPreferences mSharedPreferences;
    /**
     * Static and shared by all instances. The latest construction replaces it, and shutdown stops
     * updates only on the current one.
     */
    private static LocationUtility mLocationUtil;

    /**
     * State for the single swipe-authenticated view. Only one swipe view is tracked at a time:
     * attaching another replaces it. The state is cleared once the success or failure callback for
     * its mAuthTransId is delivered.
     */
    private class SwipeViewData {
        public View mView;
        public Kinetic.OnAuthenticationSuccessListener mOnAuthenticationSuccessListener;
        public Kinetic.OnAuthenticationFailureListener mOnAuthenticationFailureListener;
        public Kinetic.OnWillAuthenticationListener mOnWillAuthenticationListener;
        public Kinetic.OnDidAuthenticationListener mOnDidAuthenticationListener;
        public String mAuthTransId;
        public String mTransRefId;
        public String mAttackMode;
    }

    private SwipeViewData mSwipeViewData;

    /**
     * Maps each tap authentication transaction id to its context name. The result callbacks use it
     * to find the KineticAuthContext whose listeners to call. dropContext removes entries.
     */
    private HashMap<String, String> mAuthContexts = new HashMap<String, String>();

    private String mCurrentAuthId = "";

    /**
     * Listener to capture and notify the result from get App key function
     */
    private Kinetic.OnAppCodeResultListener mOnAppCodeResultListener;

    /**
     * Listener to capture and notify the result from createProfile function
     */
    private Kinetic.OnSetProfileSuccessListener mOnSetProfileSuccessListener;

    /**
     * Listener to capture and notify the result from createProfile function
     */
    private Kinetic.OnSetProfileFailureListener mOnSetProfileFailureListener;

    /**
     * Listener to capture and notify the result from confirmProfile function
     */
    private Kinetic.OnConfirmProfileSuccessListener mOnConfirmProfileSuccessListener;

    /**
     * Listener to capture and notify the result from confirmProfile function
     */
    private Kinetic.OnConfirmProfileFailureListener mOnConfirmProfileFailureListener;

    /**
     * Listener to capture and notify the result from checkProfile function
     */
    private Kinetic.OnCheckProfileSuccessListener mOnCheckProfileSuccessListener;

    /**
     * Listener to capture and notify the result from checkProfile function
     */
    private Kinetic.OnCheckProfileFailureListener mOnCheckProfileFailureListener;

    /**
     * Reference id of authentication
     */
    private String authRefId;

    /**
     * Listener to capture and notify the result from report Action api
     */
    private Kinetic.OnReportActionSuccessListener mOnReportActionSuccessListener;

    /**
     * Listener to capture and notify the result from report Action api
     */
    private Kinetic.OnReportActionFailureListener mOnReportActionFailureListener;

    /**
     * Listener to capture and notify the result from checkDevice api
     */
    private Kinetic.OnCheckDeviceSuccessListener mOnCheckDeviceSuccessListener;

    /**
     * Listener to capture and notify the result from checkDevice api
     */
    private Kinetic.OnCheckDeviceFailureListener mOnCheckDeviceFailureListener;

    /**
     * Reference id of check device
     */
    private String checkDeviceRefId;

    /**
     * Check if the instance already exists or
     * create a new instance and return the instance to the calling context.
     *
     * @param appContext : Application instance context obtained by calling getApplicationContext
     *                   method.
     * @return :This is either a new instance or existing instance of KineticImp.
     */

    public static KineticImp getInstance(Context appContext) {
        // A new instance reloads the saved uCode and profile into the authenticator. A restarted
        // process can then authenticate without calling setProfile again.
        if (mKineticImpPlatformHelper == null) {
            mKineticImpPlatformHelper = new KineticImp(appContext);
            mKineticImpPlatformHelper.restoreProfile(null,null);
        }
        return mKineticImpPlatformHelper;
    }

    /**
     * Create new instance of KineticImp and return the instance.
     * @param appContext : Application instance context obtained by calling getApplicationContext
     *                   method.
     * @return :This is a new instance of KineticImp.
     */
    public static KineticImp resetInstance(Context appContext) {
        // Replaces the shared instance even if one exists. The previous instance keeps its own
        // authenticator and listeners, but the static location utility is reassigned.
        mKineticImpPlatformHelper = new KineticImp(appContext);
        mKineticImpPlatformHelper.restoreProfile(null,null);
        return mKineticImpPlatformHelper;
    }

    /**
     * Create and return a temporary instance of KineticImp. This instance reads the
     * kinetic platform App key and secret from the AndroidManifest meta data.
     * @param appContext : Application instance context obtained by calling getApplicationContext
     *                   method.
     * @return :This is a new instance of KineticImp.
     */
    public static KineticImp getTempInstance(Context appContext) {
        // This instance is not stored and no profile is restored. Its authenticator has no default
        // profile until setProfile succeeds, so reportAction and checkDevice refuse until then.
        return new KineticImp(appContext);
    }

    /**
     * Constructor for this class
     *
     * @param appContext : Application instance context obtained by calling getApplicationContext
     *                   method.
     */
    private KineticImp(Context appContext) {
        // Order matters here. The preferences must be open before readAppMetaData, which falls
        // back to stored values. readAppMetaData must run before saveAppMetaData so that manifest
        // values replace stored ones. Both must run before createKineticAuthenticator, which reads
        // the key, secret and encryption flag into the server config.
        mSharedPreferences = appContext.getSharedPreferences(KINETIC_PLATFORM_PREFS, android.content.Context.MODE_PRIVATE);
        mContext = appContext;
        // Throws RuntimeException when the manifest meta-data cannot be read. No instance is
        // created in that case.
        readAppMetaData();
        checkAndAskPermissions();
        // Each construction replaces the static location utility and starts its updates on the
        // "network" provider. This happens before the permission result can arrive, because
        // checkAndAskPermissions does not wait for it.
        mLocationUtil = LocationUtility.getInstance(mContext,"network");

        mLocationUtil.startUpdates();
        saveAppMetaData();
        mContext = appContext;

        String profileCode = mSharedPreferences.getString(KINETIC_PLATFORM_PROFILE_CODE, null);
        String uCode = mSharedPreferences.getString(KINETIC_PLATFORM_U_CODE, null);
        String profileName = mSharedPreferences.getString(KINETIC_PLATFORM_PROFILE_NAME, null);

        mKineticSensorManager = KineticFactory.createDefaultKineticSensorManager((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE));
        // Builds mKineticAuthenticator and wires every result callback. Every public method that
        // uses the authenticator relies on this having run.
        createKineticAuthenticator(Kinetic.KineticAuthenticatorType.KINETIC_AUTHENTICATOR_TYPE_REMOTE);
    }

    /**
     * Constructor for this class
     * @param appContext    : Application context
     * @param appKey        : App key
     * @param appSecret     : App secret
     */
    @SuppressLint("CommitPrefEdits")
    public KineticImp(Context appContext, String appKey, String appSecret) {
        // These values replace the stored key and secret, which readAppMetaData uses on the next
        // construction when the manifest leaves them empty.
        this(appContext);
        mSyvozaAppKey = appKey;
        mSyvozaAppSecret = appSecret;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KINETIC_PLATFORM_APP_KEY, mSyvozaAppKey);
        editor.putString(KINETIC_PLATFORM_APP_SECRET, mSyvozaAppSecret);
        editor.commit();
        createKineticAuthenticator(Kinetic.KineticAuthenticatorType.KINETIC_AUTHENTICATOR_TYPE_REMOTE);
    }

    /**
     * Constructor for this class
     * @param appContext        : Application context
     * @param appKey            : App key
     * @param appSecret         : App secret
     * @param encryptionFlag    : Data encryption flag
     */
    @SuppressLint("CommitPrefEdits")
    public KineticImp(Context appContext, String appKey, String appSecret, Boolean encryptionFlag) {
        this(appContext);
        mSyvozaAppKey = appKey;
        mSyvozaAppSecret = appSecret;
        // A null encryptionFlag throws NullPointerException when unboxed.
        mEncryption = encryptionFlag;
        // Only the key and secret are written here. The stored encryption flag keeps the value
        // saveAppMetaData wrote during this(appContext).
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KINETIC_PLATFORM_APP_KEY, mSyvozaAppKey);
        editor.putString(KINETIC_PLATFORM_APP_SECRET, mSyvozaAppSecret);
        editor.commit();
        createKineticAuthenticator(Kinetic.KineticAuthenticatorType.KINETIC_AUTHENTICATOR_TYPE_REMOTE);
    }

    /**
     * Return currently bound kinetic authenticator
     * @return  : KineticAuthenticator instance
     */
    public KineticAuthenticator getAuthenticator() {
        return mKineticAuthenticator;
    }

    /**
     * This method is used to initiate a connection towards the
     * platform and acquire the App Key and App Secret. This function must be
     * called only after initializing KineticImp class using
     * getInstance method. This method should be used only to
     * acquire App Key and App secret, and not to create or
     * temper with the profile.
     *
     * @param alias          : This is an application level concatenation of a
     *                       security code and name.
     * @param appCodeResultListener : Instance of ResultListener class.
     */
    @Override
    public void getAppKey(@NonNull String alias, OnAppCodeResultListener appCodeResultListener) {
        // Only the latest caller's listener is kept. The result arrives through
        // onAppKeySecretReturn.
        mOnAppCodeResultListener = appCodeResultListener;
        // toUpperCase() without arguments uses the default locale.
        mKineticAuthenticator.setAppCode(alias.toUpperCase());
    }

    /**
     * Check whether the profile has already been setup or not.
     * @param profileName   : Name of the profile.
     * @param uCode         : Unique code for the profile.
     */
    @Override
    public void checkProfile(@NonNull String profileName, @NonNull String uCode,
                             OnCheckProfileSuccessListener onCheckProfileSuccessListener,
                             OnCheckProfileFailureListener onCheckProfileFailureListener) {
        mOnCheckProfileSuccessListener = onCheckProfileSuccessListener;
        mOnCheckProfileFailureListener = onCheckProfileFailureListener;

        // The key must match the one written in onCreateProfileSuccess.
        String keyStr;
        if (profileName == null || profileName.equalsIgnoreCase("")) {
            keyStr = KINETIC_PLATFORM_PROFILE_CODE + uCode;
        }else {
            keyStr = KINETIC_PLATFORM_PROFILE_CODE + uCode + profileName;
        }
        // The stored name for this uCode takes precedence over the passed name in the profile sent
        // to the platform.
        String mName = mSharedPreferences.getString((KINETIC_PLATFORM_PROFILE_NAME + uCode), "");
        Profile profile;
        if (mName == null || mName.equalsIgnoreCase("")) {
            profile = new Profile(profileName, uCode);
        }
        else {
            profile = new Profile(mName, uCode);
        }

        // The code is attached only when one was stored. Otherwise the profile is checked without
        // a code.
        String profileCode = mSharedPreferences.getString(keyStr, null);
        if (profileCode != null) {
            profile.setProfileCode(profileCode);
        }
        mKineticAuthenticator.checkProfile(profile);
    }

    /**
     * Takes the same path as setProfile: a stored code for this uCode and name is reused, and no
     * create request is sent for it.
     */
    @Override
    public void setProfileForce(@NonNull String profileName, @NonNull String uCode,
                                OnSetProfileSuccessListener onSetProfileSuccessListener,
                                OnSetProfileFailureListener onSetProfileFailureListener) {
        mOnSetProfileSuccessListener = onSetProfileSuccessListener;
        mOnSetProfileFailureListener = onSetProfileFailureListener;
        doSetProfile(profileName, uCode);
    }


    /**
     * This method is used to create the required profile by
     * accepting the profile name and unique code as
     * inputs. The profile name and unique code together
     * uniquely identify an user to kinetic platform. The code
     * to get and register the Kinetic sensors must be created
     * post this function and should not be run as a thread.
     *
     * @param profileName Name of the profile.
     * @param uCode       Unique code for the profile.
     */
    @Override
    public void setProfile(@NonNull String profileName, @NonNull String uCode,
                           OnSetProfileSuccessListener onSetProfileSuccessListener,
                           OnSetProfileFailureListener onSetProfileFailureListener) {
        // The listeners are stored before doSetProfile, which may call them synchronously.
        mOnSetProfileSuccessListener = onSetProfileSuccessListener;
        mOnSetProfileFailureListener = onSetProfileFailureListener;
        doSetProfile(profileName, uCode);
    }

    /**
     * This method confirms the profile that is created by calling
     * CreateProfile method using the activation code received as
     * an OTP on the mobile number as one of the parameters.
     *
     * @param profileName : Name of the profile.
     * @param uCode       : Unique code for the profile.
     * @param action      : Either register or reset.
     * @param pCode       : OTP code sent by the platform to the
     *                    mobile number.
     */
    @Override
    public void confirmProfile(@NonNull String profileName, @NonNull String uCode,
                               @NonNull String action, @NonNull String pCode,
                               OnConfirmProfileSuccessListener onConfirmProfileSuccessListener,
                               OnConfirmProfileFailureListener onConfirmProfileFailureListener) {
        // The listeners are stored first so that the early-failure paths below can call them.
        mOnConfirmProfileSuccessListener = onConfirmProfileSuccessListener;
        mOnConfirmProfileFailureListener = onConfirmProfileFailureListener;
        // An empty uCode fails at once with ConfirmProfileResponse("0", 0), and no request is
        // sent.
        if (uCode == null || uCode.equalsIgnoreCase("")) {
            if (mOnConfirmProfileFailureListener != null) {
                mOnConfirmProfileFailureListener.onFailure(new ConfirmProfileResponse("0", 0));
            }
            return;
        }

        Profile profile;
        if (profileName != null && !profileName.equalsIgnoreCase("")) {
            profile = new Profile(profileName, uCode);
        } else {
            profile = new Profile("", uCode);
        }

        String keyStr;
        if (profileName != null && !profileName.equalsIgnoreCase("")) {
            keyStr = KINETIC_PLATFORM_PROFILE_CODE + uCode + profileName;
        } else {
            keyStr = KINETIC_PLATFORM_PROFILE_CODE + uCode;
        }

        String profileCode = mSharedPreferences.getString(keyStr, null);
        if (profileCode != null) {
            profile.setProfileCode(profileCode);
        } else {
            if (mOnConfirmProfileFailureListener != null) {
                mOnConfirmProfileFailureListener.onFailure(new ConfirmProfileResponse("0", 0));
            }
            return;
        }
        mKineticAuthenticator.confirmProfile(profile, pCode, action);
    }


    /**
     * Common part of doing a profile set. It contains the common part shared by both
     * setProfile and setProfileForce function.
     *
     * @param profileName profile name
     * @param uCode       profile user code
     */
    private void doSetProfile(@NonNull String profileName, @NonNull String uCode) {
        // A null uCode returns without calling either listener.
        if (uCode == null) {
            return;
        }
        String profileCode;
        String keyStr;
        if (profileName != null && !profileName.equalsIgnoreCase("")) {
            keyStr = KINETIC_PLATFORM_PROFILE_CODE + uCode + profileName;
        } else {
            keyStr = KINETIC_PLATFORM_PROFILE_CODE + uCode;
        }
        // A stored, non-empty code means the profile is reused. The success listener is then
        // called synchronously on the calling thread with CreateProfileResponse(profileCode, 0),
        // and no create request is sent.
        profileCode = mSharedPreferences.getString(keyStr, null);
        if (profileCode != null && !profileCode.equalsIgnoreCase("")) {
            String mName = mSharedPreferences.getString((KINETIC_PLATFORM_PROFILE_NAME + uCode), "");
            Profile profile;
            if (mName != null && !mName.equalsIgnoreCase("")) {
                profile = new Profile(mName, uCode);
            } else {
                profile = new Profile(profileName, uCode);
            }
            profile.setProfileCode(profileCode);
            mKineticAuthenticator.setDefaultProfile(profile);
            if (mOnSetProfileSuccessListener != null) {
                mOnSetProfileSuccessListener.onSuccess(new CreateProfileResponse(profileCode,0));
            }
        } else if (profileCode == null || profileCode.equalsIgnoreCase("")) {
            Profile profile;
            if (profileName != null && !profileName.equalsIgnoreCase("")) {
                profile = new Profile(profileName, uCode);
            } else {
                profile = new Profile("", uCode);
            }
            CreateProfileTask createProfileTask = new CreateProfileTask(profile);
            // SERIAL_EXECUTOR runs the create tasks one at a time, in the order they were
            // submitted.
            createProfileTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * Restore the current profile in shared preference to Kinetic Authenticator. The parameters
     * should be null to use the saved parameters. Or the client can pass parameters explicitly.
     *
     * @param profileName User's profile name. Nullable.
     * @param uCode       User's U code. Nullable.
     */
    private void restoreProfile(String profileName, String uCode) {
        // An empty or null uCode falls back to the last stored uCode. If none is stored, the
        // authenticator is left without a default profile.
        if (uCode == null || uCode.equalsIgnoreCase("")) {
            uCode = mSharedPreferences.getString(KINETIC_PLATFORM_U_CODE, null);
            if (uCode == null || uCode.equalsIgnoreCase("")) {
                return;
            }
        }

        // The stored name for this uCode is used when none is passed. An empty result selects the
        // uCode-only key.
        if (profileName == null || profileName.equalsIgnoreCase("")) {
            profileName = mSharedPreferences.getString((KINETIC_PLATFORM_PROFILE_NAME + uCode), "");
        }
        String profileCode;
        String keyStr;
        if (profileName != null && !profileName.equalsIgnoreCase("")) {
            keyStr = KINETIC_PLATFORM_PROFILE_CODE + uCode + profileName;
        } else {
            keyStr = KINETIC_PLATFORM_PROFILE_CODE + uCode;
        }
        profileCode = mSharedPreferences.getString(keyStr, null);
        // Only null is rejected here. A stored empty code is still applied, whereas doSetProfile
        // treats an empty code as absent.
        if (profileCode != null) {
            String mName = mSharedPreferences.getString((KINETIC_PLATFORM_PROFILE_NAME + uCode), "");
            Profile profile;
            if (mName != null && !mName.equalsIgnoreCase("")) {
                profile = new Profile(mName, uCode);
            } else {
                profile = new Profile(profileName, uCode);
            }
            profile.setProfileCode(profileCode);
            mKineticAuthenticator.setDefaultProfile(profile);
            Log.e("Wrong profile", "Restore profile to authenticator (" + mKineticAuthenticator.toString() + ") : " + profile.getProfileCode());
        } else {
            Log.e(TAG, "Restore Profile failure - No valid profile code has found.");
        }
    }

    /**
     * Return if the profile has been set before.
     *
     * @return boolean whether profile has been set
     */
    @Override
    public boolean isProfileSet() {
        // True once any profile creation has succeeded, because the bare key is written only in
        // onCreateProfileSuccess. Nothing in this class removes that key.
        return mSharedPreferences.contains(KINETIC_PLATFORM_PROFILE_CODE);
    }



    /**
     * Create a profile. Note, this function should never be called in main thread (UI thread).
     *
     * @param profileName User profile name.
     * @param uCode       User U code.
     */
    private void createProfile(String profileName, String uCode) {
        Profile profile = new Profile(profileName, uCode);
        String keyStr;
        if (profileName != null && !profileName.equalsIgnoreCase("")) {
            keyStr = KINETIC_PLATFORM_PROFILE_CODE + uCode + profileName;
        } else {
            keyStr = KINETIC_PLATFORM_PROFILE_CODE + uCode;
        }
        // The stored code is checked again on the background thread. When a code is found, nothing
        // is sent and no listener is called from here.
        String profileCode = mSharedPreferences.getString(keyStr, null);
        if (profileCode == null) {
            mKineticAuthenticator.createProfile(profile);
            // The uCode and name are written once the create call returns, whether or not success
            // is reported later. restoreProfile reads them on the next construction. commit
            // blocks, which is acceptable only because this runs off the UI thread.
            mSharedPreferences.edit().putString(KINETIC_PLATFORM_U_CODE, uCode).commit();
            mSharedPreferences.edit().putString((KINETIC_PLATFORM_PROFILE_NAME + uCode), profileName).commit();
        }
    }

    /**
     * Task class to create a profile.
     */
    private class CreateProfileTask extends AsyncTask<Void, Void, Void> {
        private String mProfileName;
        private String mUCode;

        public CreateProfileTask(Profile profile) {
            mProfileName = profile.getName();
            mUCode = profile.getUCode();
        }

        @Override
        protected Void doInBackground(Void... params) {
            createProfile(mProfileName, mUCode);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Enable attack mode. When attack mode is enabled, all subsequent swipe authentication
     * will be tagged with attack mode.
     *
     * @param flag TRUE : ATTACK mode will be enabled; FALSE : ATTACK mode will be disabled.
     */
    @Override
    public void enableAttackMode(Boolean flag) {
        // A null flag throws NullPointerException when unboxed. The new value is read only by
        // later attach calls and reports.
        mAttackMode = flag;
    }

    /**
     * This method attaches the platform's authenticator implementation to a view. the caller will be notified of the
     * authentication status thru callbacks.
     *
     * @param view                          : The view that the auto authentication will be attached to.
     * @param onAuthenticationSuccessListener     : OnAuthenticationSuccessListener that will be notified in case of an authentication success.
     * @param onAuthenticationFailureListener       : OnAuthenticationFailureListener that will be notified in case of an authentication failure.
     */
    @Override
    public void attachSwipeAuthenticator(View view, Kinetic.OnAuthenticationSuccessListener onAuthenticationSuccessListener,
                                    Kinetic.OnAuthenticationFailureListener onAuthenticationFailureListener) {
        // All swipe overloads end in the seven-argument version, passing null for anything
        // omitted.
        attachSwipeAuthenticator(view, null, null, onAuthenticationSuccessListener, onAuthenticationFailureListener, null);
    }

    /**
     * This method attaches the platform's authenticator implementation to a view. the caller will be notified of the
     * authentication status thru callbacks.
     * @param view                          : The view that the auto authentication will be attached to.
     * @param onWillAuthenticationListener  : The listener that will be notified BEFORE the authentication is invoked.
     * @param onAuthenticationSuccessListener     : OnAuthenticationSuccessListener that will be notified in case of an authentication success.
     * @param onAuthenticationFailureListener       : OnAuthenticationFailureListener that will be notified in case of an authentication failure.
     * @param onDidAuthenticationListener   : The listener that will be notified AFTER the authentication is invoked.
     */
    @Override
    public void attachSwipeAuthenticator(View view, final Kinetic.OnWillAuthenticationListener onWillAuthenticationListener,
                                    final Kinetic.OnAuthenticationSuccessListener onAuthenticationSuccessListener,
                                    final Kinetic.OnAuthenticationFailureListener onAuthenticationFailureListener,
                                    final Kinetic.OnDidAuthenticationListener onDidAuthenticationListener) {
        attachSwipeAuthenticator(view, null, onWillAuthenticationListener, onAuthenticationSuccessListener, onAuthenticationFailureListener,
                onDidAuthenticationListener, null);
    }

    /**
     * This method attaches the platform's authenticator implementation to a view. the caller will be notified of the
     * authentication status thru callbacks.
     * @param view                          : The view that the auto authentication will be attached to.
     * @param onWillAuthenticationListener  : The listener that will be notified BEFORE the authentication is invoked.
     * @param onAuthenticationSuccessListener     : OnAuthenticationSuccessListener that will be notified in case of an authentication success.
     * @param onAuthenticationFailureListener       : OnAuthenticationFailureListener that will be notified in case of an authentication failure.
     * @param onDidAuthenticationListener   : The listener that will be notified AFTER the authentication is invoked.
     */
    @Override
    public void attachSwipeAuthenticator(View view, final Kinetic.OnWillAuthenticationListener onWillAuthenticationListener,
                                    final Kinetic.OnAuthenticationSuccessListener onAuthenticationSuccessListener,
                                    final Kinetic.OnAuthenticationFailureListener onAuthenticationFailureListener,
                                    final Kinetic.OnDidAuthenticationListener onDidAuthenticationListener,
                                    Kinetic.KineticTouchListener onTouchListener) {
        attachSwipeAuthenticator(view, null, onWillAuthenticationListener, onAuthenticationSuccessListener, onAuthenticationFailureListener,
                onDidAuthenticationListener, onTouchListener);
    }

    /**
     * This method attaches the platform's authenticator implementation to a view. the caller will be notified of the
     * authentication status thru callbacks.
     * @param view                          : The view that the auto authentication will be attached to.
     * @param transactionRefId                    : The external transaction reference code used to associate the platform's
     *                                      auth transaction id with organizations transaction code.
     * @param _onAuthenticationSuccessListener    : OnAuthenticationSuccessListener that will be notified in case of an authentication success.
     * @param _onAuthenticationFailureListener      : OnAuthenticationFailureListener that will be notified in case of an authentication failure.
     */
    @Override
    public void attachSwipeAuthenticator(View view, String transactionRefId, Kinetic.OnAuthenticationSuccessListener _onAuthenticationSuccessListener,
                                    Kinetic.OnAuthenticationFailureListener _onAuthenticationFailureListener) {
        attachSwipeAuthenticator(view, transactionRefId, null, _onAuthenticationSuccessListener, _onAuthenticationFailureListener, null);
    }

    /**
     * This method attaches the platform's authenticator implementation to a view. the caller will be notified of the
     * authentication status thru callbacks.
     * @param view                          : The view that the auto authentication will be attached to.
     * @param transactionRefId                    : The external transaction reference code used to associate the platform's
     *                                      auth transaction id with organizations transaction code.
     * @param willAuth                      : The listener that will be notified BEFORE the authentication is invoked.
     * @param _onAuthenticationSuccessListener    : OnAuthenticationSuccessListener that will be notified in case of an authentication success.
     * @param _onAuthenticationFailureListener      : OnAuthenticationFailureListener that will be notified in case of an authentication failure.
     * @param _didAuth                      : The listener that will be notified AFTER the authentication is invoked.
     */
    @Override
    public void attachSwipeAuthenticator(View view, String transactionRefId, final Kinetic.OnWillAuthenticationListener willAuth,
                                    Kinetic.OnAuthenticationSuccessListener _onAuthenticationSuccessListener,
                                    Kinetic.OnAuthenticationFailureListener _onAuthenticationFailureListener,
                                    Kinetic.OnDidAuthenticationListener _didAuth) {
        attachSwipeAuthenticator(view, transactionRefId, willAuth, _onAuthenticationSuccessListener, _onAuthenticationFailureListener, _didAuth, null);
    }

    /**
     * This method attaches the platform's authenticator implementation to a view. the caller will be notified of the
     * authentication status thru callbacks.
     * @param view                          : The view that the auto authentication will be attached to.
     * @param transactionRefId                    : The external transaction reference code used to associate the platform's
     *                                      auth transaction id with organizations transaction code.
     * @param willAuth                      : The listener that will be notified BEFORE the authentication is invoked.
     * @param _onAuthenticationSuccessListener    : OnAuthenticationSuccessListener that will be notified in case of an authentication success.
     * @param _onAuthenticationFailureListener      : OnAuthenticationFailureListener that will be notified in case of an authentication failure.
     * @param _didAuth                      : The listener that will be notified AFTER the authentication is invoked.
     */
    @Override
    public void attachSwipeAuthenticator(View view, String transactionRefId, final Kinetic.OnWillAuthenticationListener willAuth,
                                    Kinetic.OnAuthenticationSuccessListener _onAuthenticationSuccessListener,
                                    Kinetic.OnAuthenticationFailureListener _onAuthenticationFailureListener,
                                    Kinetic.OnDidAuthenticationListener _didAuth,
                                    Kinetic.KineticTouchListener onTouchListener) {
        // The previous swipe view is detached with a no-op touch listener, and its listeners are
        // dropped. A late result for the old transaction id then finds no listener to match.
        if (mSwipeViewData != null) {
            if (mSwipeViewData.mView != null) {
                mSwipeViewData.mView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View _v, MotionEvent _e) {
                        return false;
                    }
                });
            }
            mSwipeViewData.mOnAuthenticationFailureListener = null;
            mSwipeViewData.mOnDidAuthenticationListener = null;
            mSwipeViewData.mView = null;
            mSwipeViewData.mOnAuthenticationSuccessListener = null;
            mSwipeViewData.mOnWillAuthenticationListener = null;

            mSwipeViewData = null;
        }
        mSwipeViewData = new SwipeViewData();
        // The transaction id is the current time in milliseconds as a decimal string, for example
        // 1234 gives "1234". The callbacks use it to tell this swipe's results apart from tap
        // contexts.
        mSwipeViewData.mAuthTransId = new Long(System.currentTimeMillis()).toString();
        mSwipeViewData.mTransRefId = transactionRefId;
        // The mode is captured at attach time. enableAttackMode affects only attachments made
        // after it is called.
        if (mAttackMode) {
            mSwipeViewData.mAttackMode = "attack";
        } else {
            mSwipeViewData.mAttackMode = "live";
        }
        mSwipeViewData.mView = view;
        mSwipeViewData.mOnAuthenticationFailureListener = _onAuthenticationFailureListener;
        mSwipeViewData.mOnAuthenticationSuccessListener = _onAuthenticationSuccessListener;
        mSwipeViewData.mOnWillAuthenticationListener = willAuth;
        mSwipeViewData.mOnDidAuthenticationListener = _didAuth;
        OnKineticTouchListener _autoAuthOnTouchListener = createAutoAuthOnKineticTouchListenerWithSwipe(
                mSwipeViewData.mAuthTransId,
                mSwipeViewData.mTransRefId,
                mSwipeViewData.mAttackMode);
        if (onTouchListener != null) {
            _autoAuthOnTouchListener.setTouchListener((v, listener, event) -> onTouchListener.onTouch(v, event));
        }
        _autoAuthOnTouchListener.attachView(view);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Create an auth context set.
     * @param view  The view that will be used for authentication.
     */
    @Override
    public void attachTapAuthenticator(View view) {
        // The authenticator is set again on every attach. The id-to-name entry lets the result
        // callbacks find this context's listeners.
        KineticAuthContext authContext = KineticAuthContext.getInstance();
        authContext.setKineticAuthenticator(mKineticAuthenticator);
        authContext.addViewToTapAuthentication(mContext, view);
        mAuthContexts.put(authContext.getAuthTransactionId(), authContext.getName());
    }

    /**
     * Create an auth context set.
     * @param view                  The view that will be used for authentication.
     * @param soloViewContextName   The name of the context.
     */
    @Override
    public void attachTapAuthenticator(View view, String soloViewContextName) {
        KineticAuthContext authContext = KineticAuthContext.getInstance();
        authContext.setKineticAuthenticator(mKineticAuthenticator);
        authContext.addViewToTapAuthentication(mContext, view, soloViewContextName);
        mAuthContexts.put(authContext.getAuthTransactionId(), authContext.getName());
    }

    /**
     * Create an auth context set.
     * @param view                  The view that will be used for authentication.
     * @param traceListener         The customized touch event listener.
     */
    @Override
    public void attachTapAuthenticator(View view, Kinetic.KineticTouchListener traceListener) {
        KineticAuthContext authContext = KineticAuthContext.getInstance();
        authContext.setKineticAuthenticator(mKineticAuthenticator);
        authContext.addViewToTapAuthentication(mContext, view, traceListener);
        mAuthContexts.put(authContext.getAuthTransactionId(), authContext.getName());
    }

    /**
     * Create an auth context set.
     * @param view                  The view that will be used for authentication.
     * @param soloViewContextName   The name of the context.
     * @param controlName           The control name.
     * @param traceListener         The customized touch event listener.
     */
    @Override
    public void attachTapAuthenticator(View view, String soloViewContextName, String controlName,
                                   Kinetic.KineticTouchListener traceListener) {
        KineticAuthContext authContext = KineticAuthContext.getInstance(soloViewContextName);
        authContext.setKineticAuthenticator(mKineticAuthenticator);
        authContext.addViewToTapAuthentication(mContext, view, controlName, traceListener);
        mAuthContexts.put(authContext.getAuthTransactionId(), authContext.getName());
    }

    /**
     * Create an auth context set. Use the default context name "controlType" + "_" + "controlName"
     * @param view                  The view that will be used for authentication.
     * @param controlName           The name of the control. This name is used for panel API.
     * @param controlType           The control type. Nullable.
     * @param willAuth              The interface that will be notified before tap authentication started.
     * @param authSuccess           The interface that will be notified when the tap authentication succeeds.
     * @param authFailure           The interface that will be notified when the tap authentication fails.
     * @param didAuth               The interface that will be notified after the authentication. This is to
     *                              complete handle a failed or successful authentication.
     * @param traceListener         The customized touch event listener.
     */
    @Override
    public void attachTapAuthenticator(View view, String controlName, Kinetic.ControlType controlType,
                                   Kinetic.OnWillAuthenticationListener willAuth,
                                   Kinetic.OnAuthenticationSuccessListener authSuccess,
                                   Kinetic.OnAuthenticationFailureListener authFailure,
                                   Kinetic.OnDidAuthenticationListener didAuth,
                                   Kinetic.KineticTouchListener traceListener) {
        attachTapAuthenticator(view, null, controlName, controlType, null,
                willAuth, authSuccess, authFailure, didAuth, traceListener);
    }

    /**
     * Create am auth context set.
     * @param view                  The view that will be used for authentication.
     * @param contextName           The name of the context.
     * @param controlName           The control name. This name is used for panel API.
     * @param controlType           The control type. Nullable.
     * @param willAuth              The interface that will be notified before tap authentication started.
     * @param authSuccess           The interface that will be notified when the tap authentication succeeds.
     * @param authFailure           The interface that will be notified when the tap authentication fails.
     * @param didAuth               The interface that will be notified after the authentication. This is to
     *                              complete handle a failed or successful authentication.
     * @param traceListener         The customized touch event listener.
     */
    @Override
    public void attachTapAuthenticator(View view, String contextName, String controlName, Kinetic.ControlType controlType,
                                   Kinetic.OnWillAuthenticationListener willAuth,
                                   Kinetic.OnAuthenticationSuccessListener authSuccess,
                                   Kinetic.OnAuthenticationFailureListener authFailure,
                                   Kinetic.OnDidAuthenticationListener didAuth,
                                   Kinetic.KineticTouchListener traceListener) {
        attachTapAuthenticator(view, contextName, controlName, controlType, null,
                willAuth, authSuccess, authFailure, didAuth, traceListener);
    }

    /**
     * Create am auth context set.
     * @param view                  The view that will be used for authentication.
     * @param controlName           The name of the control. This name is used for panel API.
     * @param controlType           The control type. Nullable.
     * @param transactionRefId             The external reference code to associate the transaction with external
     *                              transaction or operation.
     * @param willAuth              The interface that will be notified before tap authentication started.
     * @param authSuccess           The interface that will be notified when the tap authentication succeeds.
     * @param authFailure           The interface that will be notified when the tap authentication fails.
     * @param didAuth               The interface that will be notified after the authentication. This is to
     *                              complete handle a failed or successful authentication.
     * @param traceListener         The customized touch event listener.
     */
    @Override
    public void attachTapAuthenticator(View view, String controlName, Kinetic.ControlType controlType,
                                   String transactionRefId,
                                   Kinetic.OnWillAuthenticationListener willAuth,
                                   Kinetic.OnAuthenticationSuccessListener authSuccess,
                                   Kinetic.OnAuthenticationFailureListener authFailure,
                                   Kinetic.OnDidAuthenticationListener didAuth,
                                   Kinetic.KineticTouchListener traceListener) {
        attachTapAuthenticator(view, null, controlName, controlType, transactionRefId,
                willAuth, authSuccess, authFailure, didAuth, traceListener);
    }

    /**
     * Create am auth context set.
     * @param view                  The view that will be used for authentication.
     * @param contextName           The name of the context.
     * @param controlName           The name of the control. This name is used for panel API.
     * @param controlType           The control type. Nullable.
     * @param transactionRefId             The external reference code to associate the transaction with external
     *                              transaction or operation.
     * @param willAuth              The interface that will be notified before tap authentication started.
     * @param authSuccess           The interface that will be notified when the tap authentication succeeds.
     * @param authFailure           The interface that will be notified when the tap authentication fails.
     * @param didAuth               The interface that will be notified after the authentication. This is to
     *                              complete handle a failed or successful authentication.
     * @param traceListener         The customized touch event listener.
     */
    @Override
    public void attachTapAuthenticator(View view, String contextName, String controlName, Kinetic.ControlType controlType,
                                   String transactionRefId,
                                   Kinetic.OnWillAuthenticationListener willAuth,
                                   Kinetic.OnAuthenticationSuccessListener authSuccess,
                                   Kinetic.OnAuthenticationFailureListener authFailure,
                                   Kinetic.OnDidAuthenticationListener didAuth,
                                   Kinetic.KineticTouchListener traceListener) {
        // Like the swipe path, the mode is captured when the view is attached.
        String mode = "live";
        if (mAttackMode) {
            mode = "attack";
        }
        KineticAuthContext authContext = KineticAuthContext.getInstance(contextName);
        authContext.setKineticAuthenticator(mKineticAuthenticator);
        authContext.addViewToTapAuthentication(mContext, view, controlName, controlType, transactionRefId, mode, willAuth, authSuccess,
                authFailure, didAuth, traceListener);
        mAuthContexts.put(authContext.getAuthTransactionId(), authContext.getName());
    }

    /**
     * This method reports an action for the last authentication.
     * @param tapSwipeType : The action to report.
     * @param onReportActionSuccessListener : Listener method given by the caller to give reponse
     *                                   according to success.
     * @param onReportActionFailureListener : Listener method given by the caller to give reponse
     *                                     according to failure.
     */
    @Override
    public void reportActionForAuth(String tapSwipeType,
                                Kinetic.OnReportActionSuccessListener onReportActionSuccessListener,
                                Kinetic.OnReportActionFailureListener onReportActionFailureListener) {
        reportActionForAuth(tapSwipeType, null, null, onReportActionSuccessListener, onReportActionFailureListener);
    }

    /**
     * This method reports an action for the given authentication.
     * @param tapSwipeType : The action to report.
     * @param response : Instance of AuthenticationResponse received as a result of authenticate.
     * @param onReportActionSuccessListener : Listener method given by the caller to give reponse
     *                                   according to success.
     * @param onReportActionFailureListener : Listener method given by the caller to give reponse
     *                                     according to failure.
     */
    @Override
    public void reportActionForAuth(String tapSwipeType,
                                Kinetic.AuthenticationResponse response,
                                Kinetic.OnReportActionSuccessListener onReportActionSuccessListener,
                                Kinetic.OnReportActionFailureListener onReportActionFailureListener) {
        reportActionForAuth(tapSwipeType, null, null,
                response, onReportActionSuccessListener, onReportActionFailureListener);
    }

    /**
     * This method reports an action for the last authentication.
     * @param tapSwipeType      : The action to report.
     * @param tapSwipeRefType   : Task action of the report
     * @param authReason        : Extra information of the report
     * @param onReportActionSuccessListener : Listener method given by the caller to give reponse
     *                                   according to success.
     * @param onReportActionFailureListener : Listener method given by the caller to give reponse
     *                                     according to failure.
     */
    @Override
    public void reportActionForAuth(String tapSwipeType, String tapSwipeRefType, String authReason,
                                OnReportActionSuccessListener onReportActionSuccessListener,
                                OnReportActionFailureListener onReportActionFailureListener) {

        // The mode is recomputed from mAttackMode at report time, not taken from the
        // authentication being reported.
        String mode = "live";
        if (mAttackMode) {
            mode = "attack";
        }

        // Refuses with only a log message when there is no success ref id or no default profile.
        // In that case no listener is called, and the previously stored report listeners are kept.
        if (authRefId == null || authRefId.equalsIgnoreCase("")) {
            Log.w(TAG, "reportAction -> Please call authenticate before calling report action for auth");
            return;
        }
        Profile defaultProfile = mKineticAuthenticator.getDefaultProfile();
        if (defaultProfile == null) {
            Log.w(TAG, "reportAction -> Please set a profile before calling reportAction");
            return;
        }
        mOnReportActionSuccessListener = onReportActionSuccessListener;
        mOnReportActionFailureListener = onReportActionFailureListener;
        mKineticAuthenticator.reportAction(defaultProfile, authRefId, tapSwipeType, tapSwipeRefType, authReason, mode, "gestures");
        // Cleared after sending, so a second report without a new success or a response carrying a
        // ref id is refused.
        authRefId = "";
    }


    /**
     * This method reports an action for the given authentication.
     * @param tapSwipeType          : The action to report.
     * @param tapSwipeRefType       : Task action of the report
     * @param authReason            : Extra information of the report
     * @param response              : Instance of AuthenticationResponse received as a result of authenticate.
     * @param responseSuccess       : Listener method given by the caller to give reponse
     *                                 according to success.
     * @param responseFailure       : Listener method given by the caller to give reponse
     *                                 according to failure.
     */
    @Override
    public void reportActionForAuth(String tapSwipeType, String tapSwipeRefType, String authReason,
                                Kinetic.AuthenticationResponse response,
                                Kinetic.OnReportActionSuccessListener responseSuccess,
                                Kinetic.OnReportActionFailureListener responseFailure) {
        // A non-empty ref id in the response replaces the last stored one. An empty ref id keeps
        // the id from the latest success.
        if (response != null) {
            if (!response.getRefID().equalsIgnoreCase("")) {
                this.authRefId = response.getRefID();
            }
        }
        reportActionForAuth(tapSwipeType, tapSwipeRefType, authReason,
                responseSuccess,
                responseFailure);
    }

    /**
     * This method reports an action for the last check device.
     * @param tapSwipeType : The action to report.
     * @param onReportActionSuccessListener : Listener method given by the caller to give reponse
     *                                   according to success.
     * @param onReportActionFailureListener : Listener method given by the caller to give reponse
     *                                     according to failure.
     */
    @Override
    public void reportActionForCheckDevice(String tapSwipeType,
                                Kinetic.OnReportActionSuccessListener onReportActionSuccessListener,
                                Kinetic.OnReportActionFailureListener onReportActionFailureListener) {

        // Needs the ref id set by the latest onCheckDeviceSuccess or by a passed response.
        // Otherwise it logs and returns without calling any listener.
        if (checkDeviceRefId == null || checkDeviceRefId.equalsIgnoreCase("")) {
            Log.w(TAG, "reportAction -> Please call authenticate before calling report action for check device");
            return;
        }
        Profile defaultProfile = mKineticAuthenticator.getDefaultProfile();
        if (defaultProfile == null) {
            Log.w(TAG, "reportAction -> Please set a profile before calling reportAction");
            return;
        }
        mOnReportActionSuccessListener = onReportActionSuccessListener;
        mOnReportActionFailureListener = onReportActionFailureListener;
        // This uses the shorter reportAction overload, with the fixed reference type "allow" and
        // the category "devices".
        mKineticAuthenticator.reportAction(defaultProfile,
                checkDeviceRefId,
                tapSwipeType,
                "allow",   //Static value allow is passed
                "devices");
        // Cleared after sending, so each check-device result can be reported once.
        checkDeviceRefId = "";
    }


    /**
     * This method reports an action for the given check device result.
     * @param tapSwipeType          : The action to report.
     * @param response              : Instance of CheckDeviceResponse received as a result of checkDevice.
     * @param responseSuccess          : Listener method given by the caller to give reponse
     *                                 according to success.
     * @param responseFailure          : Listener method given by the caller to give reponse
     *                                 according to failure.
     */
    @Override
    public void reportActionForCheckDevice(String tapSwipeType,
                                Kinetic.CheckDeviceResponse response,
                                Kinetic.OnReportActionSuccessListener responseSuccess,
                                Kinetic.OnReportActionFailureListener responseFailure) {
        if (response != null) {
            if (!response.getRefID().equalsIgnoreCase("")) {
                this.checkDeviceRefId = response.getRefID();
            }
        }
        reportActionForCheckDevice(tapSwipeType, responseSuccess, responseFailure);
    }

    /**
     * Ask the platform for the status of the device.
     * @param onCheckDeviceSuccessListener Listener method given by the caller to give response
     *                                     according to success
     * @param onCheckDeviceFailureListener Listener method given by the caller to give response
     *                                     according to failure
     */
    @Override
    public void checkDevice(Kinetic.OnCheckDeviceSuccessListener onCheckDeviceSuccessListener,
                            Kinetic.OnCheckDeviceFailureListener onCheckDeviceFailureListener) {
        // With no default profile, the failure listener is called synchronously with a null
        // response, and the stored check-device listeners stay unchanged. Unlike the other flows,
        // these listeners are not cleared after a result; they stay until the next checkDevice
        // call.
        Profile defaultProfile = mKineticAuthenticator.getDefaultProfile();
        if (defaultProfile != null) {
            mOnCheckDeviceSuccessListener = onCheckDeviceSuccessListener;
            mOnCheckDeviceFailureListener = onCheckDeviceFailureListener;
            mKineticAuthenticator.checkDevice(defaultProfile);
        } else {
            Log.w(TAG, "checkDevice -> Please set a profile before calling checkDevice");
            if (onCheckDeviceFailureListener != null) {
                onCheckDeviceFailureListener.onFailure(null);
            }
        }
    }

    /**
     * Ask the platform for the status and information about this device
     * with required data to be collected.
     *
     * @param dataFlag                     Flag to get the specific data collect about the device
     * @param onCheckDeviceSuccessListener Listener method given by the caller to give response
     *                                     according to success
     * @param onCheckDeviceFailureListener Listener method given by the caller to give response
     *                                     according to failure
     */
    @Override
    public void checkDevice(String dataFlag, Kinetic.OnCheckDeviceSuccessListener onCheckDeviceSuccessListener,
                            Kinetic.OnCheckDeviceFailureListener onCheckDeviceFailureListener) {
        Profile defaultProfile = mKineticAuthenticator.getDefaultProfile();
        if (defaultProfile != null) {
            mOnCheckDeviceSuccessListener = onCheckDeviceSuccessListener;
            mOnCheckDeviceFailureListener = onCheckDeviceFailureListener;
            mKineticAuthenticator.checkDevice(defaultProfile, dataFlag);
        } else {
            Log.w(TAG, "checkDevice -> Please set a profile before calling checkDevice");
            if (onCheckDeviceFailureListener != null) {
                onCheckDeviceFailureListener.onFailure(null);
            }
        }
    }

    /**
     * Get the setting up the device information setting.
     * @return  Boolean value of permission on device information setting.
     */
    @Override
    public boolean getDeviceInfoCollectionSetting() {
        // Defaults to true when the setting was never stored.
        if (mSharedPreferences != null) {
            return mSharedPreferences.getBoolean(KINETIC_PLATFORM_DEVICE_INFO_SETTING, true);
        }
        return true;
    }

    /**
     * Initialize an auth context.
     * @param contextName   The name of the context.
     */
    @Override
    public void initializeContext(@NonNull String contextName) {
        // Called only for its side effect: getInstance creates the named context when it does not
        // exist.
        KineticAuthContext.getInstance(contextName);
    }

    /**
     * Reset an auth context. Dropping all its controls and initialization.
     * @param contextName   The name of the context.
     */
    @Override
    public void resetContext(@NonNull String contextName) {
        // Drop first so that initializeContext creates a fresh context rather than returning the
        // old one.
        dropContext(contextName);
        initializeContext(contextName);
    }

    /**
     * Drop an auth context.
     * @param contextName   The name of the context.
     */
    @Override
    public void dropContext(@NonNull String contextName) {
        // Only an existing context is dropped. Its id is removed from mAuthContexts before
        // cleanUp, so results arriving later for it are ignored.
        if (KineticAuthContext.findInstance(contextName)) {
            KineticAuthContext authContext = KineticAuthContext.getInstance(contextName);
            mAuthContexts.remove(authContext.getAuthTransactionId());
            authContext.cleanUp();
            KineticAuthContext.removeInstance(contextName);
        }
    }

    /**
     * Set data collection setting up to true to enable device info collection.
     */
    private void enableDeviceInfoCollection() {
        // commit blocks until the setting is written.
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(KINETIC_PLATFORM_DEVICE_INFO_SETTING, true);
            editor.commit();
        }
    }

    /**
     * Set data collection setting up to false or disable device information collection.
     */
    private void disableDeviceInfoCollection() {
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(KINETIC_PLATFORM_DEVICE_INFO_SETTING, false);
            editor.commit();
        }
    }

    /**
     * Creates a {@link KineticAuthenticator} using the {@link KineticAuthenticatorType}
     *
     * @param kineticAuthenticatorType
     * @return {@link KineticAuthenticator} linked to the current instance of {@link KineticImp}
     */
    @Override
    public KineticAuthenticator createKineticAuthenticator(final KineticAuthenticatorType kineticAuthenticatorType) {
        // Only the REMOTE type builds a new authenticator. Any other type returns the current one
        // unchanged, which can be null if nothing was built before.
        if (kineticAuthenticatorType == KineticAuthenticatorType.KINETIC_AUTHENTICATOR_TYPE_REMOTE) {
            // The key, secret and encryption flag are read at this point, so readAppMetaData must
            // already have loaded them.
            KineticServerConfig kineticServerConfig = KineticFactory.createDefaultServerConfig(mContext);
            //setting custom app key and app secret values to kineticServerConfig
            kineticServerConfig.setCustomHeaderAppKey(mSyvozaAppKey);
            kineticServerConfig.setCustomHeaderAppSecret(mSyvozaAppSecret);
            kineticServerConfig.setEncryptionOn(mEncryption);
            final KineticPlatformClient kineticPlatformClient = KineticFactory
                    .createDefaultKineticPlatformClient(kineticServerConfig, mContext);
            mKineticAuthenticator = KineticFactory
                    .createDefaultRemoteKineticAuthenticator(mContext, kineticPlatformClient);
            mKineticAuthenticator.setAppCodeResultListener(new KineticAuthenticator.OnAppCodeResultListener() {
                @Override
                public void onAppKeySecretReturn(com.syvoza.kineticlib.models.AppKeyResponse appKeyResponse) {
                    // The returned key, secret and encryption flag go into the fields and the
                    // preferences. They are used by the next construction whenever the manifest
                    // leaves them empty.
                    mSyvozaAppKey = appKeyResponse.getAppKey();
                    mSyvozaAppSecret = appKeyResponse.getAppSecret();
                    mEncryption = appKeyResponse.getEncryption();
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString(KINETIC_PLATFORM_APP_KEY, mSyvozaAppKey);
                    editor.putString(KINETIC_PLATFORM_APP_SECRET, mSyvozaAppSecret);
                    String encrypt = String.valueOf(mEncryption);
                    editor.putString(KINETIC_PLATFORM_APP_ENCRYPT, encrypt);
                    editor.commit();
                    if (mOnAppCodeResultListener != null) {
                        mOnAppCodeResultListener.onResult(appKeyResponse);
                    }
                }
            });
            mKineticAuthenticator
                    .setOnCreateProfileResultListener(new KineticAuthenticator.
                                                              OnCreateProfileResultListener() {
                        @Override
                        @SuppressLint("CommitPrefEdits")
                        public void onCreateProfileSuccess(
                                Profile profile,
                                CreateProfileResponse createProfileResponse) {
                            // Creation succeeded. The code is written twice: under the bare
                            // KINETIC_PLATFORM_PROFILE_CODE key, which is what isProfileSet tests,
                            // and under the composite uCode/name key, which doSetProfile,
                            // checkProfile, confirmProfile and restoreProfile look up. The
                            // composite key must be built the same way they build it.
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            String profileCode = createProfileResponse.getProfileCode();
                            profile.setProfileCode(profileCode);
                            editor.putString(KINETIC_PLATFORM_PROFILE_CODE, profileCode);
                            String uCode = profile.getUCode();
                            String profileName = profile.getName();
                            String name;
                            if (profileName != null && !profileName.equalsIgnoreCase("")) {
                                name = KINETIC_PLATFORM_PROFILE_CODE + uCode + profileName;
                            } else {
                                name = KINETIC_PLATFORM_PROFILE_CODE + uCode;
                            }
                            editor.putString(name, profile.getProfileCode());
                            editor.commit();
                            // The encryption keys are saved for this profile code and uCode after
                            // the preference commit.
                            kineticPlatformClient.saveEncryptionKeys(profileCode, uCode);
                            // The default profile is set before the caller's success listener
                            // runs. A caller can therefore start authentication or checkDevice
                            // from inside onSuccess.
                            mKineticAuthenticator.setDefaultProfile(profile);

                            if (mOnSetProfileSuccessListener != null) {
                                mOnSetProfileSuccessListener.onSuccess(createProfileResponse);
                            }

                            // Clean listener
                            mOnSetProfileSuccessListener = null;
                            mOnSetProfileFailureListener = null;
                        }

                        @Override
                        public void onCreateProfileFail(
                                Profile profile,
                                CreateProfileResponse createProfileResponse) {
                            // Nothing is persisted on failure, so a later setProfile tries
                            // creation again.
                            if (mOnSetProfileFailureListener != null) {
                                mOnSetProfileFailureListener.onFailure(createProfileResponse);
                            }

                            // Clean listener
                            mOnSetProfileSuccessListener = null;
                            mOnSetProfileFailureListener = null;
                        }
                    });
            mKineticAuthenticator
                    .setOnConfirmProfileResultListener(new KineticAuthenticator.
                                                               OnConfirmProfileResultListener() {
                        @Override
                        @SuppressLint("CommitPrefEdits")
                        public void onConfirmProfileSuccess(
                                Profile profile,
                                ConfirmProfileResponse confirmProfileResponse) {
                            // Confirmation writes nothing to the preferences. It only forwards the
                            // result.
                            if (mOnConfirmProfileSuccessListener != null) {
                                mOnConfirmProfileSuccessListener.onSuccess(confirmProfileResponse);
                            }

                            // Clean listener
                            mOnConfirmProfileSuccessListener = null;
                            mOnConfirmProfileSuccessListener = null;
                        }

                        @Override
                        public void onConfirmProfileFail(
                                Profile profile,
                                ConfirmProfileResponse confirmProfileResponse) {
                            if (mOnConfirmProfileFailureListener != null) {
                                mOnConfirmProfileFailureListener.onFailure(confirmProfileResponse);
                            }

                            // Clean listener
                            mOnConfirmProfileFailureListener = null;
                            mOnConfirmProfileFailureListener = null;
                        }
                    });
            mKineticAuthenticator
                    .setOnCheckProfileResultListener(new KineticAuthenticator.
                                                             OnCheckProfileResultListener() {
                        @Override
                        public void onCheckProfileSuccess(
                                Profile profile,
                                com.syvoza.kineticlib.models.CheckProfileResponse checkProfileResponse) {
                            if (mOnCheckProfileSuccessListener != null) {
                                mOnCheckProfileSuccessListener.onSuccess(checkProfileResponse);
                            }

                            // Clean listener
                            mOnCheckProfileSuccessListener = null;
                            mOnCheckProfileFailureListener = null;
                        }

                        @Override
                        public void onCheckProfileFail(
                                Profile profile,
                                com.syvoza.kineticlib.models.CheckProfileResponse checkProfileResponse) {
                            if (mOnCheckProfileFailureListener != null) {
                                mOnCheckProfileFailureListener.onFailure(checkProfileResponse);
                            }

                            // Clean listener
                            mOnCheckProfileSuccessListener = null;
                            mOnCheckProfileFailureListener = null;
                        }
                    });
            mKineticAuthenticator
                    .setOnAuthenticationResultListener(new KineticAuthenticator.
                                                               OnAuthenticationResultListener() {
                        @Override
                        public void onWillAuthentication(String authTransId) {
                            // Swipe listeners are tried first. Only a swipe whose mAuthTransId
                            // matches, with a will-listener set, consumes the event. Any other id
                            // falls through to the tap contexts recorded in mAuthContexts, and an
                            // id found in neither is ignored.
                            if (mSwipeViewData != null) {
                                if (mSwipeViewData.mOnWillAuthenticationListener != null) {
                                    if (mSwipeViewData.mAuthTransId == authTransId) {
                                        // The swipe sensors are stopped before the will-listener
                                        // runs, and only when a will-listener was supplied at
                                        // attach time.
                                        mKineticSensorManager.stopSensors();
                                        mSwipeViewData.mOnWillAuthenticationListener.onWillAuthentication();
                                        return;
                                    }
                                }
                            }
                            String contextName = mAuthContexts.get(authTransId);
                            if (contextName == null|| contextName.isEmpty()) {
                                return;
                            }
                            KineticAuthContext authContext = KineticAuthContext.getInstance(contextName);
                            OnWillAuthenticationListener willAuth;
                            if ((willAuth = authContext.getWillAuthListener()) != null) {
                                willAuth.onWillAuthentication();
                            }
                        }

                        @Override
                        public void onAuthenticationSuccess(
                                String authTransId,
                                KineticAuthenticationResponse kineticAuthenticationResponse) {
                            // authRefId is overwritten by every success, swipe or tap, before the
                            // result is routed. A later reportActionForAuth without a response
                            // therefore reports against the most recent success. Failures leave
                            // authRefId unchanged.
                            authRefId = kineticAuthenticationResponse.getRefID();
                            if (mSwipeViewData != null) {
                                if (mSwipeViewData.mOnAuthenticationSuccessListener != null) {
                                    if (mSwipeViewData.mAuthTransId == authTransId) {
                                        mSwipeViewData.mOnAuthenticationSuccessListener.onSuccess(kineticAuthenticationResponse);
                                        // After a matched swipe result, the view's touch listener
                                        // becomes a no-op that returns false. Further swipes on
                                        // that view then start no authentication, and touches
                                        // reach the view's normal handling. The caller must call
                                        // attachSwipeAuthenticator again to authenticate again.
                                        if (mSwipeViewData.mView != null) {
                                            mSwipeViewData.mView.setOnTouchListener(new View.OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View _v, MotionEvent _e) {
                                                    return false;
                                                }
                                            });
                                        }
                                        // The did-listener is captured and all swipe state is
                                        // cleared before it runs. If that listener calls
                                        // attachSwipeAuthenticator, the new mSwipeViewData it
                                        // creates is not wiped afterwards.
                                        Kinetic.OnDidAuthenticationListener didAuthListener = null;
                                        didAuthListener = mSwipeViewData.mOnDidAuthenticationListener;
                                        mSwipeViewData.mOnAuthenticationFailureListener = null;
                                        mSwipeViewData.mOnDidAuthenticationListener = null;
                                        mSwipeViewData.mView = null;
                                        mSwipeViewData.mOnAuthenticationSuccessListener = null;
                                        mSwipeViewData.mOnWillAuthenticationListener = null;
                                        mSwipeViewData = null;
                                        if (didAuthListener != null) {
                                            didAuthListener.onDidAuthentication();
                                        }
                                        return;
                                    }
                                }
                            }
                            // Tap routing: the context name comes from the id recorded at attach
                            // time. An unknown or dropped id ends here with no listener called.
                            // For a known id, success is delivered before did-authentication.
                            String contextName = mAuthContexts.get(authTransId);
                            if (contextName == null|| contextName.isEmpty()) {
                                return;
                            }
                            KineticAuthContext authContext = KineticAuthContext.getInstance(contextName);
                            OnAuthenticationSuccessListener authSuccess;
                            if ((authSuccess = authContext.getAuthSuccessListener()) != null) {
                                authSuccess.onSuccess(kineticAuthenticationResponse);
                            }
                            OnDidAuthenticationListener didAuth;
                            if ((didAuth = authContext.getDidAuthListener()) != null) {
                                didAuth.onDidAuthentication();
                            }
                        }

                        @Override
                        public void onAuthenticationFail(
                                String authTransId,
                                KineticAuthenticationResponse
                                        kineticAuthenticationResponse) {
                            // Mirrors the success path: the matched swipe is detached, its state
                            // is cleared, and then did-authentication runs. Unlike success, a
                            // failure does not touch authRefId.
                            if (mSwipeViewData != null) {
                                if (mSwipeViewData.mOnAuthenticationFailureListener != null) {
                                    if (mSwipeViewData.mAuthTransId == authTransId) {
                                        mSwipeViewData.mOnAuthenticationFailureListener
                                                .onFailure(kineticAuthenticationResponse);
                                        if (mSwipeViewData.mView != null) {
                                            mSwipeViewData.mView.setOnTouchListener(
                                                    new View.OnTouchListener() {
                                                        @Override
                                                        public boolean onTouch(
                                                                View _v, MotionEvent _e) {
                                                            return false;
                                                        }
                                                    });
                                        }
                                        Kinetic.OnDidAuthenticationListener didAuthListener = null;
                                        didAuthListener = mSwipeViewData.mOnDidAuthenticationListener;
                                        mSwipeViewData.mOnAuthenticationFailureListener = null;
                                        mSwipeViewData.mOnDidAuthenticationListener = null;
                                        mSwipeViewData.mView = null;
                                        mSwipeViewData.mOnAuthenticationSuccessListener = null;
                                        mSwipeViewData.mOnWillAuthenticationListener = null;
                                        mSwipeViewData = null;
                                        if (didAuthListener != null) {
                                            didAuthListener.onDidAuthentication();
                                        }
                                        return;
                                    }
                                }
                            }
                            String contextName = mAuthContexts.get(authTransId);
                            if (contextName == null|| contextName.isEmpty()) {
                                return;
                            }
                            KineticAuthContext authContext = KineticAuthContext.getInstance(contextName);
                            OnAuthenticationFailureListener authFailure;
                            if ((authFailure = authContext.getAuthFailureListener()) != null) {
                                authFailure.onFailure(kineticAuthenticationResponse);
                            }
                            OnDidAuthenticationListener didAuth;
                            if ((didAuth = authContext.getDidAuthListener()) != null) {
                                didAuth.onDidAuthentication();
                            }
                        }
                    });
            mKineticAuthenticator
                    .setOnCheckDeviceResultListener(new KineticAuthenticator
                                                            .OnCheckDeviceResultListener() {
                        @Override
                        public void onCheckDeviceSuccess(KineticCheckDeviceResponse checkDeviceResponse) {
                            // A null response leaves the previous checkDeviceRefId in place.
                            if (checkDeviceResponse != null) {
                                checkDeviceRefId = checkDeviceResponse.getRefID();
                            }
                            if (mOnCheckDeviceSuccessListener != null) {
                                mOnCheckDeviceSuccessListener.onSuccess(checkDeviceResponse);
                            }
                        }

                        @Override
                        public void onCheckDeviceFail(KineticCheckDeviceResponse checkDeviceResponse) {
                            if (mOnCheckDeviceFailureListener != null) {
                                mOnCheckDeviceFailureListener.onFailure(checkDeviceResponse);
                            }
                        }
                    });
            mKineticAuthenticator
                    .setOnReportActionResultListener(new KineticAuthenticator.OnReportActionResultListener() {
                        @Override
                        public void onReportActionSuccess(ReportActionResponse response) {
                            // Each report call gets at most one result, after which both listeners
                            // are cleared.
                            if (mOnReportActionSuccessListener != null) {
                                mOnReportActionSuccessListener.onSuccess(response);
                            }
                            // Clean listener
                            mOnReportActionSuccessListener = null;
                            mOnReportActionFailureListener = null;
                        }

                        @Override
                        public void onReportActionFail(ReportActionResponse response) {
                            if (mOnReportActionFailureListener != null) {
                                mOnReportActionFailureListener.onFailure(response);
                            }

                            // Clean listener
                            mOnReportActionSuccessListener = null;
                            mOnReportActionFailureListener = null;
                        }
                    });
        }
        return mKineticAuthenticator;
    }

    /**
     * onpause is called when the application goes to background. Stops the sensors.
     */
    @Override
    public void onPause() {
        // Delegates to stopSensors, which stops both the library sensors and the control sensors.
        stopSensors();
    }

    /**
     * onresume is called when the application comes back to foreground. Starts the sensors.
     */
    @Override
    public void onResume() {
        // Delegates to startSensors, which starts both the library sensors and the control
        // sensors.
        startSensors();
    }

    /**
     * This api returns an AutoAuthOnTouchListener object to the caller. This can be used with the same
     * view where Kinetic authentication has to be added.
     *
     * @param authTransactionId : The authentication transaction id
     * @param transactionRefId : The external authentication reference code to correlate with
     *                      other api.
     * @param attackMode : Attack mode or live mode both are available.
     * @return : Return an instance of OnKineticSwipeTouchListener class
     */
    @Override
    public AutoAuthOnKineticSwipeTouchListener createAutoAuthOnKineticTouchListenerWithSwipe(String authTransactionId,
                                                                                        String transactionRefId,
                                                                                        String attackMode) {
        // The listener is bound to the current authenticator and sensor manager, and carries the
        // ids that the callbacks compare against mAuthTransId.
        return KineticFactory.createAutoAuthOnKineticTouchListener(AutoAuthOnKineticSwipeTouchListener.class,
                        mKineticAuthenticator, mKineticSensorManager, authTransactionId, transactionRefId, attackMode);
    }

    /**
     * Starts the kinetic lib sensors and the sensors of the last auth context's controls.
     */
    @Override
    public void startSensors(){
        // Starts the library sensors and the last context's control sensors.
        mKineticSensorManager.startSensors();
        KineticAuthContext authContext = KineticAuthContext.getLastInstance();
        if (authContext != null) {
            authContext.startControlsSensor();
        }
    }

    /**
     * Stops the kinetic lib sensors and the sensors of the last auth context's controls.
     */
    @Override
    public void stopSensors(){
        // Stops what startSensors starts: the library sensors and the last context's control
        // sensors.
        mKineticSensorManager.stopSensors();
        KineticAuthContext authContext = KineticAuthContext.getLastInstance();
        if (authContext != null) {
            authContext.stopControlsSensor();
        }
    }

    /**
     * This method will read the app Key, app Secret and encryption mode from Android Manifest
     * or preferences.
     * Case 1 - Get App Key and App Secret from Android Manifest
     * Case 2 - Get App Key and App Secret from preferences when they are empty in the Android manifest
     * Throws a runtime exception when the meta data of the Android Manifest can not be read.
     */
    private void readAppMetaData() {
        // Precedence is the manifest first, then the stored preferences. For encryption the
        // default is true. For example, if the manifest has no encryption entry and "false" is
        // stored, encryption is off.
        String appEncryption = null;
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            mSyvozaAppKey = bundle.getString(SYVOZA_APP_KEY);
            mSyvozaAppSecret = bundle.getString(SYVOZA_APP_SECRET);
            if (bundle.containsKey(SYVOZA_APP_ENCRYPTION)) {
                // The encryption value is taken from the manifest only when the entry is present.
                // Bundle.getBoolean returns the default true if the entry is not a boolean.
                appEncryption = String.valueOf(bundle.getBoolean(SYVOZA_APP_ENCRYPTION, true));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The missing-package and missing-meta-data cases are turned into RuntimeExceptions,
            // so construction fails instead of continuing with no key.
            throw new RuntimeException("Unable to find app key/app secret or encryption.Please define both in AndroidManifest file");
        } catch (NullPointerException e) {
            throw new RuntimeException("Unable to find meta data for kinetic lib.Please add meta data in AndroidManifest file");
        }
        // An empty string in the manifest counts as absent, so the stored value is used instead.
        if (TextUtils.isEmpty(mSyvozaAppKey)) {
            // Case 2
            mSyvozaAppKey = mSharedPreferences.getString(KINETIC_PLATFORM_APP_KEY, null);
        }
        if (TextUtils.isEmpty(mSyvozaAppSecret)) {
            // Case 2
            mSyvozaAppSecret = mSharedPreferences.getString(KINETIC_PLATFORM_APP_SECRET, null);
        }
        if (TextUtils.isEmpty(appEncryption)) {
            appEncryption = mSharedPreferences.getString(KINETIC_PLATFORM_APP_ENCRYPT, null);
        }
        if (!TextUtils.isEmpty(appEncryption)) {
            // Boolean.valueOf(String) is true only for "true", ignoring case. Any other non-empty
            // string, such as "yes", turns encryption off.
            mEncryption = Boolean.valueOf(appEncryption);
        } else {
            // The default value of encryption is true.
            mEncryption = true;
        }
    }

    /**
     * This method will add the App Key, App Secret and encrytion mode into shared preferences
     */
    private void saveAppMetaData() {
        // Writes back whatever readAppMetaData resolved. A null key or secret removes that
        // preference entry, as putString with a null value does.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KINETIC_PLATFORM_APP_KEY, mSyvozaAppKey);
        editor.putString(KINETIC_PLATFORM_APP_SECRET, mSyvozaAppSecret);
        String encrypt = String.valueOf(mEncryption);
        editor.putString(KINETIC_PLATFORM_APP_ENCRYPT, encrypt);
        editor.commit();
    }

    /**
     * Requests the missing phone state and coarse location permissions, unless a rationale
     * should be shown for them.
     */
    private void checkAndAskPermissions() {
        // When both permissions are missing, both are requested in one call. When only one is
        // missing, only that one is requested. No request is made while a rationale should be
        // shown. Request code 0 is used, and the result is not awaited. Only an Activity can ask,
        // so with the application context nothing is requested.
        if (!(mContext instanceof Activity)) {
            return;
        }
        if (ActivityCompat.
                checkSelfPermission(
                        mContext, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                        mContext, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    (Activity) mContext, Manifest.permission.READ_PHONE_STATE) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(
                            (Activity) mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(
                        (Activity) mContext,
                        new String[]{
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        0);
            }
        } else if (ActivityCompat.checkSelfPermission(
                mContext, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    (Activity) mContext, Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(
                        (Activity) mContext,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        0);
            }
        } else if (ActivityCompat.checkSelfPermission(
                mContext, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    (Activity) mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(
                        (Activity) mContext,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        0);
            }
        }
    }

    /**
     * Stops updates on the static location utility when one exists.
     */
    private static void shutdown() {
        if (mLocationUtil != null) {
            mLocationUtil.removeUpdates();
        }
    }
}
