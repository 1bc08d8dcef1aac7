package com.syvoza.kineticlib.API;

import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.syvoza.kineticlib.authenticators.KineticAuthenticator;
import com.syvoza.kineticlib.touch.AutoAuthOnKineticSwipeTouchListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Kinetic lib API interface
 */

public interface Kinetic {



    /**
     * Extra touch callback that the attach methods take next to the authenticator's own handling;
     * their docs mark it as optional.
     */
    interface KineticTouchListener {

        /**
         * Returns nothing. Unlike View.OnTouchListener.onTouch, it cannot report whether the event
         * was consumed.
         */
        void onTouch(View view, MotionEvent event);

    }

    /**
     * rest API interface for all REST API response
     */
    public interface Response {

        HashMap<Integer, String> getResponseErrors();

        JSONArray getRawErrors();

        JSONObject getRawData();

        JSONObject getResult();

        /**
         * HTTP-level code, kept separate from getErrorCode and from any status that a
         * sub-interface adds.
         */
        int getHTTPResponseCode();

        String getHTTPResponseMessage();

        String getErrorMessage();

        int getErrorCode();

    }

    /**
     * interface for getting Authentication REST API result data
     */
    public interface AuthenticationResponse extends Response {
        /** Getter: returns string reference ID */
        String getRefID();

        /** Getter: returns enum AuthStatus */
        AuthStatus getStatus();

        /** Getter: returns double score */
        double getScore();

        /** Getter: returns double confidence */
        double getConfidence();

        /** Getter: returns string decision */
        String getDecision();
    }


    /**
     * interface for getting Report action REST API result data
     */
    public interface ReportResponse extends Response {
        /**
         * A plain int rather than the Status enum that ProfileResponse returns, so callers compare
         * raw codes.
         */
        int getStatus();

        int getReplace();
    }

    /**
     * Declares nothing of its own. It is a separate type so that the check-device listeners and
     * reportActionForCheckDevice accept only check-device results. Callers still read refID,
     * status, score and decision through AuthenticationResponse.
     */
    public interface CheckDeviceResponse extends AuthenticationResponse {
    }


    /**
     * Stand-alone result holder that does not extend Response, so it has no HTTP code or error
     * fields. Its status uses the same AuthStatus constants as AuthenticationResponse.
     */
    public interface AuthResult {
        String getMessage();
        JSONObject getResult();
        String getElement();
        double getScore();
        AuthStatus getStatus();
    }


    /**
     * Holder of Auth Status used in Authentication Response
     */
    public enum AuthStatus {
        /** default status for an unrecognized status code */
        unknown(-9999),
        /** status when exception occurred, see more details in getErrorMessage() method */
        exception(-1),
        /** status when authentication succeeded */
        success(0),
        /** status when authentication failed */
        failed(1),
        /** status when the model is not ready */
        modelNotReady(2);

        /**
         * Code for this constant, set once in the constructor. It is not the ordinal: unknown is
         * declared first, so unknown.ordinal() is 0 while success carries code 0. Read codes
         * through getStatus, never ordinal().
         */
        private int status;

        AuthStatus(int status) {
            this.status = status;
        }

        /**
         * Package-private, so code outside com.syvoza.kineticlib.API cannot read the number and
         * must compare enum constants instead.
         */
        int getStatus() {
            return status;
        }

        /**
         * static method to return AuthStatus based on int status code
         * @param status int status code
         * @return status based of int status code
         */
        public static AuthStatus getAuthStatus(int status) {
            // These cases repeat the constructor codes by hand. A new constant needs a matching
            // case here, or its code maps to unknown.
            switch (status) {
                case 0:
                    return success;
                case 1:
                    return failed;
                case 2:
                    return modelNotReady;
                case -1:
                    return exception;
                default:
                    // Every unlisted code lands here, including -9999 itself, so
                    // getAuthStatus(unknown.getStatus()) gives back unknown.
                    return unknown;
            }
        }
    }


    /**
     * type of kinetic authenticator for the factory to create
     */
    enum KineticAuthenticatorType {
        /**
         * The only constant, so createKineticAuthenticator can be asked for just this one type.
         */
        KINETIC_AUTHENTICATOR_TYPE_REMOTE
    }

    /**
     * interface AppKeyResponse for parsing app key result from server
     */
    public interface AppKeyResponse extends Response {

        /**
         * A raw int status; this interface does not map it to Status.
         */
        int getStatus();

        String getAppKey();

        String getAppSecret();

        boolean getEncryption();

    }

    /**
     * interface CheckProfileResponse for parsing check profile result from server
     */
    public interface CheckProfileResponse extends Response {

        int getStatus();

        /**
         * Already mapped to CheckProfileStatus, while getStatus above returns a separate int.
         */
        CheckProfileStatus getCheckProfileResult();

        /**
         * The name includes the m prefix; implementations must override it under exactly this
         * spelling.
         */
        String getmMessage();
    }

    /**
     * check profile return result
     */
    enum CheckProfileStatus {
        /**
         * Returned for -1 and for every code without its own case. Enum members of an interface
         * are implicitly public, so renaming a constant breaks callers that switch on it.
         */
        UnknwonError(-1),
        NewProfile(0),
        ProfileFound(1),
        ProfileShareWithOtherDevice(2),
        ProfileFoundInOtherDevice(3),
        /**
         * Codes are not ordinals. NewProfile has ordinal 1 but code 0, and DeviceCheckSumError has
         * ordinal 5 but code 91, so persist or compare getStatus(), not ordinal().
         */
        DeviceCheckSumError(91),
        DeviceCheckSumErrorWithOtherDevice(92),
        ProfileInactive(99);


        private int status;

        CheckProfileStatus(int status) {
            this.status = status;
        }

        /**
         * Package-private, like AuthStatus.getStatus; only this package can read the numeric code.
         */
        int getStatus() {
            return status;
        }

        /**
         * Get check profile result from int
         *
         * @param status get check profile status by int
         * @return check profile status matching the int code
         */
        public static CheckProfileStatus getCheckProfileStatus(int status) {
            // A hand-kept mirror of the constructor codes; keep both in step when adding a status.
            switch (status) {
                case 0:
                    return NewProfile;
                case 1:
                    return ProfileFound;
                case 2:
                    return ProfileShareWithOtherDevice;
                case 3:
                    return ProfileFoundInOtherDevice;
                case 91:
                    return DeviceCheckSumError;
                case 92:
                    return DeviceCheckSumErrorWithOtherDevice;
                case 99:
                    return ProfileInactive;
                // -1 is spelled out only for readability. It and any unlisted code, such as 4 or
                // 90, yield UnknwonError.
                case -1:
                default:
                    return UnknwonError;
            }
        }

    }


    /**
     * The answer an OnCheckProfileResultListener gives for a CheckProfileStatus. NOTDEFINED is
     * declared first, so it has ordinal 0.
     */
    enum CheckOverrideStatus {
        NOTDEFINED,
        ALLOW,
        DENY,
        DELAY
    }


    /**
     * Set Profile result interface
     */
    public interface ProfileResponse extends Response {
        String getProfileCode();

        String getProfileStatus();

        Status getStatus();

    }


    /**
     * Server REST API status of 0(success) or -1(failed)
     */
    public enum Status {

        failure(-1),
        /**
         * The comma before the semicolon is legal Java and adds no constant.
         */
        success(0),;

        private int code;

        Status(int code) {
            this.code = code;
        }

        /**
         * Public, unlike the code getters on AuthStatus and CheckProfileStatus, so callers outside
         * the package can read this one.
         */
        public int getCode() {
            return code;
        }

        /**
         * static method to return Server REST API Status based on response code
         * @param code int response code
         * @return Status based on response code
         */
        public static Status getStatus(int code) {
            switch (code) {
                case 0:
                    return success;

                // -1 shares the default branch. 1, 2 or any other nonzero code also becomes
                // failure, so Status alone cannot tell error kinds apart.
                case -1:
                default:
                    return failure;
            }

        }
    }


    /**
     * interface OnAppCodeResultListener for receiving the app key result from server
     */
    public interface OnAppCodeResultListener {

        void onResult(AppKeyResponse appKeyResponse);

    }




    public interface OnCheckProfileResultListener {

        /**
         * Returns a decision rather than void, so the implementer chooses one of the
         * CheckOverrideStatus values for each check result.
         */
        CheckOverrideStatus onResult(CheckProfileStatus checkProfileStatus);

    }


    public interface OnAuthenticationSuccessListener {
        /**
         * Success and failure come through separate listeners that both receive an
         * AuthenticationResponse. A failure handler can still read getStatus, getErrorCode and
         * getErrorMessage.
         */
        public void onSuccess(Kinetic.AuthenticationResponse response);
    }

    public interface OnAuthenticationFailureListener {
        public void onFailure(Kinetic.AuthenticationResponse response);
    }

    public interface OnReportActionSuccessListener {
        public void onSuccess(Kinetic.ReportResponse response);
    }

    public interface OnReportActionFailureListener {
        public void onFailure(Kinetic.ReportResponse response);
    }

    public interface OnWillAuthenticationListener {
        /**
         * Takes no arguments, unlike the success and failure listeners, so any state it needs must
         * be captured by the implementer.
         */
        void onWillAuthentication();
    }

    public interface OnDidAuthenticationListener {
        void onDidAuthentication();
    }

    public interface OnCheckDeviceSuccessListener {
        /**
         * Receives CheckDeviceResponse rather than AuthenticationResponse, which keeps
         * check-device results apart from swipe and tap results at compile time.
         */
        void onSuccess(Kinetic.CheckDeviceResponse response);
    }

    public interface OnCheckDeviceFailureListener {
        void onFailure(Kinetic.CheckDeviceResponse response);
    }

    /**
     * interface OnConfirmProfileSuccessListener for receiving confirm profile success result from server
     */
    public interface OnConfirmProfileSuccessListener {

        void onSuccess(ProfileResponse profileResponse);

    }

    /**
     * interface OnConfirmProfileFailureListener for receiving confirm profile failure result from server
     */
    public interface OnConfirmProfileFailureListener {

        void onFailure(ProfileResponse profileResponse);

    }



    /**
     * interface OnSetProfileSuccessListener for receiving set profile success result from server
     */
    public interface OnSetProfileSuccessListener {

        void onSuccess(ProfileResponse profileResponse);

    }

    /**
     * interface OnSetProfileFailureListener for receiving set profile failure result from server
     */
    public interface OnSetProfileFailureListener {

        void onFailure(ProfileResponse profileResponse);

    }



    /**
     * interface OnCheckProfileSuccessListener for receiving check profile success result from server
     */
    public interface OnCheckProfileSuccessListener {

        void onSuccess(CheckProfileResponse checkProfileResponse);

    }


    /**
     * interface OnCheckProfileFailureListener for receiving check profile failure result from server
     */
    public interface OnCheckProfileFailureListener {

        void onFailure(CheckProfileResponse checkProfileResponse);

    }


    /**
     * control type info
     */
    enum ControlType {
        /**
         * Passed to the tap attach methods that take a controlType; DEFAULT is declared first.
         */
        DEFAULT,
        RESTART,
        FINISH
    }

    /**
     * get app key and app secret
     *
     * @param contextId               context identifier
     * @param onAppCodeResultListener result listener
     */
    void getAppKey(@NonNull String contextId,
                   OnAppCodeResultListener onAppCodeResultListener);


    /**
     * Check profile API call to check if a profile exist for the input user id
     *
     * @param contextId                      Context identifier
     * @param userIdentifier                 User Identifier instance
     * @param checkProfileSuccessListener    To handle checkprofile success server response
     * @param checkProfileFailureListener    To handle checkprofile failure server response
     */
    void checkProfile(@NonNull String contextId,
                             @NonNull String userIdentifier,
                             OnCheckProfileSuccessListener checkProfileSuccessListener,
                             OnCheckProfileFailureListener checkProfileFailureListener);


    /**
     * set profile API call to create new profile for the input user id
     *
     * @param contextId                    context identifier
     * @param userIdentifier               User Identifier instance
     * @param onSetProfileSuccessListener  success listener
     * @param onSetProfileFailureListener  failure listener
     */
    void setProfile(@NonNull String contextId,
                           @NonNull String userIdentifier,
                           OnSetProfileSuccessListener onSetProfileSuccessListener,
                           OnSetProfileFailureListener onSetProfileFailureListener);

    /**
     * set profile anyway, no check
     *
     * @param contextId                    context name
     * @param userIdentifier               user id
     * @param onSetProfileSuccessListener  success listener
     * @param onSetProfileFailureListener  failure listener
     */
    void setProfileForce(@NonNull String contextId,
                         @NonNull String userIdentifier,
                         OnSetProfileSuccessListener onSetProfileSuccessListener,
                         OnSetProfileFailureListener onSetProfileFailureListener);

    /**
     * Confirm profile API call to set profile state
     * @param contextId
     * @param userIdentifier
     * @param profileIdentifier
     * @param profileState
     */
    void confirmProfile(@NonNull String contextId,
                               @NonNull String userIdentifier,
                               @NonNull String profileIdentifier,
                               @NonNull String profileState,
                               OnConfirmProfileSuccessListener onConfirmProfileSuccessListener,
                               OnConfirmProfileFailureListener onConfirmProfileFailureListener);

    /**
     * attach swipe authenticator
     *
     * @param touch                      touch view
     * @param transId                     the transaction identifier for one transaction
     * @param onAuthenticationSuccessListener on success callback
     * @param onAuthenticationFailureListener on fail callback
     */
    void attachSwipeAuthenticator(View touch,
                                  String transId,
                                  OnAuthenticationSuccessListener onAuthenticationSuccessListener,
                                  OnAuthenticationFailureListener onAuthenticationFailureListener);

    /**
     * attach swipe authenticator
     *
     * @param touchView touch target view
     * @param onWillAuthenticationListener will authentication listener
     * @param onAuthenticationSuccessListener  on success callback
     * @param onAuthenticationFailureListener  on failure callback
     * @param onDidAuthenticationListener did authentication listener
     */
    void attachSwipeAuthenticator(View touchView,
                                  OnWillAuthenticationListener onWillAuthenticationListener,
                                  OnAuthenticationSuccessListener onAuthenticationSuccessListener,
                                  OnAuthenticationFailureListener onAuthenticationFailureListener,
                                  OnDidAuthenticationListener onDidAuthenticationListener);

    /**
     * attach swipe authenticator
     *
     * @param touchView        touch target view
     * @param onWillAuthenticationListener will authentication listener
     * @param onAuthenticationSuccessListener  on success callback
     * @param onAuthenticationFailureListener  on failure callback
     * @param onDidAuthenticationListener did authentication listener
     * @param kineticTouchListener optional kineticTouchListener
     */
    void attachSwipeAuthenticator(View touchView,
                                  OnWillAuthenticationListener onWillAuthenticationListener,
                                  OnAuthenticationSuccessListener onAuthenticationSuccessListener,
                                  OnAuthenticationFailureListener onAuthenticationFailureListener,
                                  OnDidAuthenticationListener onDidAuthenticationListener,
                                  KineticTouchListener kineticTouchListener);


    /**
     * attach swipe authenticator
     *
     * @param touch                      touch view
     * @param onAuthenticationSuccessListener on success callback
     * @param onAuthenticationFailureListener on fail callback
     */
    void attachSwipeAuthenticator(View touch,
                                  OnAuthenticationSuccessListener onAuthenticationSuccessListener,
                                  OnAuthenticationFailureListener onAuthenticationFailureListener);


    /**
     * attach swipe authenticator that provides transaction ID, used to associate the authentication
     * request with different touch events
     *
     * @param touchView          view that could receive touch events
     * @param transId        transaction that may span multiple touch events
     * @param onWillAuthenticationListener will authentication listener
     * @param onAuthenticationSuccessListener on success callback
     * @param onAuthenticationFailureListener on failure callback
     * @param onDidAuthenticationListener did authentication listener
     */
    void attachSwipeAuthenticator(View touchView,
                                  String transId,
                                  OnWillAuthenticationListener onWillAuthenticationListener,
                                  OnAuthenticationSuccessListener onAuthenticationSuccessListener,
                                  OnAuthenticationFailureListener onAuthenticationFailureListener,
                                  OnDidAuthenticationListener onDidAuthenticationListener);


    /**
     * attach swipe authenticator
     *
     * @param touchView                      touch view
     * @param transId         the transaction identifier for one transaction
     * @param onWillAuthenticationListener will authentication listener
     * @param onAuthenticationSuccessListener on success callback
     * @param onAuthenticationFailureListener on fail callback
     * @param onDidAuthenticationListener on did authentication listener
     * @param kineticTouchListener optional kinetic touch listener, for listening other touch events.
     */
    void attachSwipeAuthenticator(View touchView,
                                  String transId,
                                  OnWillAuthenticationListener onWillAuthenticationListener,
                                  OnAuthenticationSuccessListener onAuthenticationSuccessListener,
                                  OnAuthenticationFailureListener onAuthenticationFailureListener,
                                  OnDidAuthenticationListener onDidAuthenticationListener,
                                  KineticTouchListener kineticTouchListener);


    /**
     * attach tap touch authenticator
     *
     * @param touchView          view that could receive touch events
     */
    void attachTapAuthenticator(View touchView);

    /**
     * attach tap touch authenticator with a control ID
     *
     * @param touchView          view that could receive touch events
     * @param controlId             the control ID
     */
    void attachTapAuthenticator(View touchView, String controlId);

    /**
     * attach tap touch authenticator
     *
     * @param touchView        touch target view
     * @param kineticTouchListener optional kineticTouchListener
     */
    void attachTapAuthenticator(View touchView,
                                KineticTouchListener kineticTouchListener);

    /**
     * attach tap touch authenticator
     *
     * @param touchView          touch target view
     * @param controlId             control ID
     * @param controlType        control type
     * @param onWillAuthenticationListener will authentication listener
     * @param onAuthenticationSuccessListener  on success callback
     * @param onAuthenticationFailureListener  on failure callback
     * @param onDidAuthenticationListener did authentication listener
     * @param kineticTouchListener optional kineticTouchListener
     */
    void attachTapAuthenticator(View touchView,
                                String controlId,
                                ControlType controlType,
                                OnWillAuthenticationListener onWillAuthenticationListener,
                                OnAuthenticationSuccessListener onAuthenticationSuccessListener,
                                OnAuthenticationFailureListener onAuthenticationFailureListener,
                                OnDidAuthenticationListener onDidAuthenticationListener,
                                KineticTouchListener kineticTouchListener);

    /**
     * attach tap touch authenticator that provides transaction ID, used to associate the authentication
     * request with different touch events
     *
     * @param touchView          view that could receive touch events
     * @param controlId             control ID
     * @param transId        transaction that may span multiple touch events
     * @param controlType        control type
     * @param onWillAuthenticationListener will authentication listener
     * @param onAuthenticationSuccessListener  on success callback
     * @param onAuthenticationFailureListener  on failure callback
     * @param onDidAuthenticationListener did authentication listener
     * @param kineticTouchListener optional Kinetic Touch listener
     */
    void attachTapAuthenticator(View touchView,
                                String controlId,
                                String transId,
                                ControlType controlType,
                                OnWillAuthenticationListener onWillAuthenticationListener,
                                OnAuthenticationSuccessListener onAuthenticationSuccessListener,
                                OnAuthenticationFailureListener onAuthenticationFailureListener,
                                OnDidAuthenticationListener onDidAuthenticationListener,
                                KineticTouchListener kineticTouchListener);

    /**
     * attach tap touch authenticator that provides transaction ID, used to associate the authentication
     * request with different touch events
     *
     * @param touchView          view that could receive touch events
     * @param controlId             control ID
     * @param transId        transaction that may span multiple touch events
     * @param kineticOnTouchListener optional kinetic touch listener for case that adding other touch listener
     */
    void attachTapAuthenticator(View touchView,
                                String controlId,
                                String transId,
                                KineticTouchListener kineticOnTouchListener);

    /**
     * attach tap touch authenticator that provides transaction ID, used to associate the authentication
     * request with different touch events
     *
     * @param touchView          view that could receive touch events
     * @param controlId             control index
     * @param transId        transaction that may span multiple touch events
     * @param controlType        control type
     * @param userDataDictionary   optional user data to save
     * @param onWillAuthenticationListener will authentication listener
     * @param onAuthenticationSuccessListener  on success callback
     * @param onAuthenticationFailureListener  on failure callback
     * @param onDidAuthenticationListener did authentication listener
     * @param kineticOnTouchListener optional kineticTouchListener
     */
    void attachTapAuthenticator(View touchView,
                                String controlId,
                                String transId,
                                ControlType controlType ,
                                String userDataDictionary,
                                OnWillAuthenticationListener onWillAuthenticationListener,
                                OnAuthenticationSuccessListener onAuthenticationSuccessListener,
                                OnAuthenticationFailureListener onAuthenticationFailureListener,
                                OnDidAuthenticationListener onDidAuthenticationListener,
                                KineticTouchListener kineticOnTouchListener);

    /**
     * attach tap touch authenticator that provides transaction ID, used to associate the authentication
     * request with different touch events
     *
     * @param touchView          view that could receive touch events
     * @param controlId             control index
     * @param controlType        control type
     * @param transId        transaction that may span multiple touch events
     * @param onWillAuthenticationListener will authentication listener
     * @param onAuthenticationSuccessListener  on success callback
     * @param onAuthenticationFailureListener  on failure callback
     * @param onDidAuthenticationListener did authentication listener
     * @param kineticOnTouchListener optional kineticTouchListener
     */
    void attachTapAuthenticator(View touchView,
                                String controlId,
                                ControlType controlType,
                                String transId,
                                OnWillAuthenticationListener onWillAuthenticationListener,
                                OnAuthenticationSuccessListener onAuthenticationSuccessListener,
                                OnAuthenticationFailureListener onAuthenticationFailureListener,
                                OnDidAuthenticationListener onDidAuthenticationListener,
                                KineticTouchListener kineticOnTouchListener);




    /**
     * report the final action taken after authentication failure, i.e.
     * enable alternate authentication method, log out, take the user back to previous page etc
     *
     * @param action    final action on the target operation i.e. login failed
     * @param onReportActionSuccessListener   on success callback
     * @param onReportActionFailureListener on fail callback
     */
    void reportActionForAuth(String action,
                                    OnReportActionSuccessListener onReportActionSuccessListener,
                                    OnReportActionFailureListener onReportActionFailureListener);


    /**
     * report the final action taken after authentication failure, i.e.
     * enable alternate authentication method, log out, take the user back to previous page etc
     *
     * @param action    final action on the target operation i.e. login failed
     * @param authenticationResponse response that possibly triggers the report action
     * @param onReportActionSuccessListener   on success callback
     * @param onReportActionFailureListener on fail callback
     */
    void reportActionForAuth(String action,
                                    AuthenticationResponse authenticationResponse,
                                    OnReportActionSuccessListener onReportActionSuccessListener,
                                    OnReportActionFailureListener onReportActionFailureListener);


    /**
     * report the final action taken after authentication failure, under same transaction and same reference ID, i.e.
     * enable alternate authentication method, log out, take the user back to previous page etc
     *
     * @param action             final action on the target operation i.e. login failed
     * @param transId         transaction ID for the current authentication
     * @param refId           reference ID for the current authentication
     * @param onReportActionSuccessListener   on success callback
     * @param onReportActionFailureListener on fail callback
     */
    void reportActionForAuth(String action,
                                    String transId,
                                    String refId,
                                    OnReportActionSuccessListener onReportActionSuccessListener,
                                    OnReportActionFailureListener onReportActionFailureListener);


    /**
     * report the final action taken after authentication failure, under same transaction and same reference ID, i.e.
     * enable alternate authentication method, log out, take the user back to previous page etc
     *
     * @param action             final action on the target operation i.e. login failed
     * @param transId         transaction ID for the current authentication
     * @param refId           reference ID for the current authentication
     * @param authenticationResponse response that possibly triggers the report action
     * @param onReportActionSuccessListener  on success callback
     * @param onReportActionFailureListener   on fail callback
     */
    void reportActionForAuth(String action,
                                    String transId,
                                    String refId,
                                    AuthenticationResponse authenticationResponse,
                                    OnReportActionSuccessListener onReportActionSuccessListener,
                                    OnReportActionFailureListener onReportActionFailureListener);




    /**
     * report the final action taken after check device failure, i.e.
     * enable alternate authentication method, log out, take the user back to previous page etc
     *
     * @param action    final action on the target operation i.e. login failed
     * @param onReportActionSuccessListener   on success callback
     * @param onReportActionFailureListener on fail callback
     */
    void reportActionForCheckDevice(String action,
                                    OnReportActionSuccessListener onReportActionSuccessListener,
                                    OnReportActionFailureListener onReportActionFailureListener);

    /**
     * report the final action taken after check device failure, i.e.
     * enable alternate authentication method, log out, take the user back to previous page etc
     *
     * @param action    final action on the target operation i.e. login failed
     * @param checkDeviceResponse response from check device result
     * @param onReportActionSuccessListener   on success callback
     * @param onReportActionFailureListener on fail callback
     */
    void reportActionForCheckDevice(String action,
                                    CheckDeviceResponse checkDeviceResponse,
                                    OnReportActionSuccessListener onReportActionSuccessListener,
                                    OnReportActionFailureListener onReportActionFailureListener);

    /**
     * check out the device and get the authentication status
     *
     * @param onCheckDeviceSuccessListener  on success callback
     * @param onCheckDeviceFailureListener  on fail callback
     */
    void checkDevice(OnCheckDeviceSuccessListener onCheckDeviceSuccessListener,
                     OnCheckDeviceFailureListener onCheckDeviceFailureListener);

    /**
     * check out the device and get the authentication status, with optional user data
     *
     * @param userDataDictionary   optional user data to save
     * @param onCheckDeviceSuccessListener  on success callback
     * @param onCheckDeviceFailureListener  on fail callback
     */
    void checkDevice(String userDataDictionary,
                     OnCheckDeviceSuccessListener onCheckDeviceSuccessListener,
                     OnCheckDeviceFailureListener onCheckDeviceFailureListener);

    /**
     * initialize SDK context
     *
     * @param contextId   context identifier
     */
    void initializeContext(@NonNull String contextId);


    /**
     * reset and update SDK context
     */
    void resetContext(@NonNull String contextId);

    /**
     * drop SDK context
     */
    void dropContext(@NonNull String contextId);

    /**
     * enable/disable attack mode
     *
     * @param enabled if set to true, will enable the attack mode
     */
    void enableAttackMode(Boolean enabled);

    /**
     * call this method when app goes to pause
     */
    void onPause();

    /**
     * call this API when app resumes
     */
    void onResume();


    /**
     * Check if a profile is set
     *
     * @return true if the profile is set.
     */
    boolean isProfileSet();


    /**
     * Return device info collection setting
     * @return boolean value of device info collection setting
     */
    boolean getDeviceInfoCollectionSetting();

    /**
     * API to factory create kinetic authenticator by type
     *
     * @param kineticAuthenticatorType
     * @return corresponding type of kinetic authenticator instance
     */
    KineticAuthenticator createKineticAuthenticator(KineticAuthenticatorType kineticAuthenticatorType);


    /**
     * API to create record, evaluate gesture with swipe
     *
     * @param refMessage        message
     * @param transId   transaction ID
     * @param userDataDic  userDataDic
     * @return autoAuthOnKineticTouchListener instance
     */
    AutoAuthOnKineticSwipeTouchListener createAutoAuthOnKineticTouchListenerWithSwipe(String refMessage,String transId,String userDataDic);

    /**
     * start collecting sensor data
     */
    void startSensors();

    /**
     * stop collecting sensor data
     */
    void stopSensors();


}
