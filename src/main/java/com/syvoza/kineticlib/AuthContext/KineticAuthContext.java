/*
 * Keeps a static registry of named authentication contexts, each tracking a set of tappable views
 * ("controls") whose touch gestures are gathered for one authentication transaction. Each control
 * gets its own sensor manager and a tap touch listener that stamps a tap order on finger-up and
 * stores the resulting gesture when it is ready. When a control registered as FINISH delivers its
 * gesture, every stored gesture is handed to the authenticator together with the transaction id,
 * reference id and mode. initialize or setKineticAuthenticator must run before a FINISH gesture
 * arrives, and cleanUp detaches views, stops sensors and drops the context from the registry.
 */
package com.syvoza.kineticlib.AuthContext;

import android.content.Context;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.syvoza.kineticlib.API.Kinetic;
import com.syvoza.kineticlib.API.KineticFactory;
import com.syvoza.kineticlib.authenticators.KineticAuthenticator;
import com.syvoza.kineticlib.kineticgesture.KineticGesture;
import com.syvoza.kineticlib.sensors.KineticSensorManager;
import com.syvoza.kineticlib.touch.OnKineticTapTouchListener;
import com.syvoza.kineticlib.touch.OnKineticTouchListener;

import java.util.ArrayList;
import java.util.HashMap;

public class KineticAuthContext {

    private String TAG = "KineticAuthContext";

	/**
	 * Per-control state, keyed in mControlData by control id; type, context and sensor manager are
	 * fixed at first registration.
	 */
	private class ControlData {
	    public String mControlId;
		public KineticGesture mGesture; 
		public KineticSensorManager mSensorManager;
		public Kinetic.ControlType mType;
		public OnKineticTapTouchListener mListener;
		/**
		 * Tap order taken from the context counter on the latest ACTION_UP; a later tap on the
		 * same control overwrites it.
		 */
		public int mSequence;
		public Context mContext;
		public View mView;
		
		public Kinetic.KineticTouchListener mAPITouchListener;
		
		/**
		 * Copies the current mSequence into the gesture, so the gesture carries the order of the
		 * most recent finger-up on this control.
		 */
		public void setKineticGestures(KineticGesture kineticGesture) {
			mGesture = kineticGesture;
			mGesture.setSeqNo(mSequence);
		}
	}

	/**
	 * Shared by all controls of this context, so taps on A, B, then A again give A 1, B 2, then A
	 * 3.
	 */
	private int mTapSequence = 1;

	/**
	 * Registry of live contexts by name, shared by the whole process.
	 */
	private static HashMap<String, KineticAuthContext> mAuthContextMap = new HashMap<>();
	/**
	 * Name of the most recently created or selected context; empty means none, which cleanUp
	 * restores.
	 */
	private static String mAuthContextLastUsed = "";
	
	private String mAuthTransactionId;
	private String mTransactionRefId;
	/**
	 * Kept as "live" until a FINISH control is registered with its own mode.
	 */
	private String mMode = "live";
	
	private Kinetic.OnAuthenticationSuccessListener mAuthSuccessListener;
	private Kinetic.OnAuthenticationFailureListener mAuthFailureListener;
	private Kinetic.OnWillAuthenticationListener mWillAuthListener;
	private Kinetic.OnDidAuthenticationListener mDidAuthListener;
	
	public	Kinetic.OnAuthenticationSuccessListener getAuthSuccessListener() {
		return mAuthSuccessListener;
	}
	
	public Kinetic.OnAuthenticationFailureListener getAuthFailureListener() {
		return mAuthFailureListener;
	}
	
	public Kinetic.OnWillAuthenticationListener getWillAuthListener() {
		return mWillAuthListener;
	}

	public Kinetic.OnDidAuthenticationListener getDidAuthListener() {
		return mDidAuthListener;
	}

	public String getAuthTransactionId(){
		return mAuthTransactionId;
	}

	/**
	 * Post-increment: the first call returns 1, the next 2, and so on.
	 */
	public int getTapSequence() {
		return mTapSequence++;
	}

	private HashMap<String, ControlData> mControlData = new HashMap<>();
	private KineticAuthenticator mKineticAuthenticator;
	private KineticSensorManager mKineticSensorManager;
	private String mName;
	
	static public KineticAuthContext getLastInstance() {
		KineticAuthContext retVal = null;
		if( !mAuthContextLastUsed.isEmpty() ) {
			retVal = mAuthContextMap.get(mAuthContextLastUsed);
		}
		// If the last used Instance has been removed we return null. If a new Instance
        // is needed, the caller should call getInstance() instead
		return retVal;
	}
	
	/**
	 * Reuses the last used context while it is still registered, otherwise creates one named after
	 * the current time in milliseconds and makes it the last used.
	 */
	static public KineticAuthContext getInstance() {
		KineticAuthContext retVal = null;
		if( !mAuthContextLastUsed.isEmpty() ) {
			retVal = mAuthContextMap.get(mAuthContextLastUsed);
		}
		if( retVal == null ) {
			retVal = new KineticAuthContext();
			retVal.mName = new Long(System.currentTimeMillis()).toString();
			mAuthContextLastUsed = retVal.getName();
			mAuthContextMap.put(mAuthContextLastUsed, retVal);
		}
		return retVal;
	}
	
	static public void removeInstance(String aName) {
		mAuthContextMap.remove(aName);
	}
	/**
	 * A null or empty name falls back to the no-argument getInstance, which never returns null;
	 * otherwise the named context is fetched or created and, either way, becomes the last used.
	 */
	public static KineticAuthContext getInstance(String contextName) {
        KineticAuthContext retVal = null;
        if( contextName == null || contextName.isEmpty() ) {
            retVal = getInstance();
        }
        if( retVal != null ) {
			return retVal;
		}

        retVal = mAuthContextMap.get(contextName);
        if( retVal == null ) {
            retVal = new KineticAuthContext();
            retVal.mName = contextName;
            mAuthContextLastUsed = retVal.getName();
            mAuthContextMap.put(contextName, retVal);
        } else {
        	mAuthContextLastUsed = retVal.getName();
		}

        return retVal;
    }

    public static Boolean findInstance(String contextName) {
		return mAuthContextMap.containsKey(contextName);
    }

	/**
	 * The transaction id is the creation time in milliseconds, so it stays fixed for the life of
	 * this context.
	 */
	private KineticAuthContext(){
		mAuthTransactionId = new Long(System.currentTimeMillis()).toString();
	}
    /**
     * Returns one entry per control in HashMap order, which is not tap order; callers must rely on
     * each gesture's sequence number, and a control with no gesture yet adds a null entry after
     * logging.
     */
    public ArrayList<KineticGesture> getAllGestures() {
		ArrayList<KineticGesture> ret = new ArrayList<>();
		for (ControlData data : mControlData.values()) {
			if (data.mGesture == null) {
                Log.e(TAG, "data.mGesture == null");
			}
			ret.add(data.mGesture);
		}
		return ret;
	}
	
	public String getName() {
		return mName;
	}
	
	public void initialize(KineticAuthenticator authenticator, KineticSensorManager kineticSensorManager) {
		mKineticAuthenticator = authenticator;
		mKineticSensorManager = kineticSensorManager;
	}

	public void setKineticAuthenticator(KineticAuthenticator authenticator) {
		mKineticAuthenticator = authenticator;
	}
	
	/**
	 * Registers a view as a control, or re-attaches a fresh tap listener if the id is already
	 * known, and returns the id used.
	 */
	public String addViewToTapAuthentication(Context context, View controlView, String controlId, Kinetic.ControlType controlType, String transactionRefId, String mode, Kinetic.OnWillAuthenticationListener myListener, 
			Kinetic.OnAuthenticationSuccessListener authSuccessListener, Kinetic.OnAuthenticationFailureListener failureListener, Kinetic.OnDidAuthenticationListener didAuthenticationListener,
			Kinetic.KineticTouchListener touchListener) {
		// Without an id the view's resource entry name is used; Resources throws NotFoundException
		// when the view's id is not a valid resource.
		if (controlId == null || controlId.isEmpty()){
            Integer resId = new Integer(controlView.getId());
            controlId = context.getResources().getResourceEntryName(resId);
		}
		// A new control gets its own sensor manager; an existing one keeps its first type,
		// context, view and sensor manager, and only a new listener is attached to the given view.
		if (!mControlData.containsKey(controlId)) {
            ControlData controlData = new ControlData();
            controlData.mControlId = controlId;
            controlData.mView = controlView;
            controlData.mContext = context;
            controlData.mType = controlType;
            controlData.mAPITouchListener = touchListener;

            controlData.mSensorManager = KineticFactory.createDefaultKineticSensorManager(((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)));
            attachViewToControlData(controlData, controlView, touchListener);
			mControlData.put(controlId, controlData);
        }else{
            ControlData controlData = mControlData.get(controlId);
            attachViewToControlData(controlData, controlView, touchListener);
        }
		// If it is a FINISH control, we need to setup the
		// auth success and failures and save necessary information
		// to perform the authentication
        if( controlType == Kinetic.ControlType.FINISH ) {
			// These are chosen by the controlType argument, while triggering authentication
			// depends on the type stored at first registration; a later FINISH registration
			// replaces the earlier listeners, reference id and mode.
			mAuthSuccessListener = authSuccessListener;
			mAuthFailureListener = failureListener;
			mWillAuthListener = myListener;
			mDidAuthListener = didAuthenticationListener;
			mTransactionRefId = transactionRefId;
			mMode = mode;
		}

	    return controlId;
	}

	/**
	 * Builds the tap listener for the control's sensor manager and id, and tags it with this
	 * context's name as scenario.
	 */
	private void attachViewToControlData(ControlData controlData, View controlView, Kinetic.KineticTouchListener touchListener) {
	    controlData.mListener = KineticFactory.createBasicOnKineticTouchListener(
                OnKineticTapTouchListener.class, controlData.mSensorManager, controlData.mControlId);
        controlData.mListener.attachView(controlView);
        controlData.mListener.setScenario(this.getName());
        OnKineticTouchListener.OnGestureReadyHandler readyHandler = new OnKineticTouchListener.OnGestureReadyHandler() {

            @Override
            public void handleGesutreReady(String controlId, KineticGesture gesture) {
                ControlData theBundle;
                if( (theBundle = mControlData.get( controlId)) != null ) {
                    if( gesture != null ) {
                        theBundle.setKineticGestures(gesture);
                    } else {
                        Log.e( TAG, "gesture == null");
                    }

                    if( theBundle.mType == Kinetic.ControlType.FINISH ) {
                        mKineticAuthenticator.authenticate(mAuthTransactionId, mTransactionRefId, mMode, getAllGestures());
                    }
                } else {
                    Log.e( TAG, "No controlID:" + controlId + " found in setGestureReadyHandler" );
                }
            }
        };
        controlData.mListener.setGestureReadyHandler(readyHandler);
        OnKineticTouchListener.OnTouchListener internalTouchListener = new OnKineticTouchListener.OnTouchListener() {
            @Override
            public void onTouch(View v, OnKineticTouchListener upstreamTouchListener, MotionEvent event) {
                // The sequence is taken only on finger-up, so the gesture stored later carries the
                // order in which the finger was lifted on this control.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String controlId = upstreamTouchListener.getControlId();
                    ControlData theBundle = mControlData.get(controlId);
                    if (theBundle != null) {
                        theBundle.mSequence = getTapSequence();
                    } else {
                        Log.e(TAG, "No Control Data for controlId:" + controlId + " in setTouchListener");
                    }
                }
                // Every event, not just ACTION_UP, is forwarded to the caller's listener when one
                // was given.
                if (touchListener != null) {
                    touchListener.onTouch(v, event);
                }
            }
        };

        controlData.mListener.setTouchListener(internalTouchListener);
    }

    public void stopControlsSensor(){
		for (ControlData data : mControlData.values()) {
			if (data.mSensorManager != null){
				data.mSensorManager.stopSensors();
			}
		}
	}

    /**
     * A null id stops every control's sensors, and an unknown id is ignored.
     */
    public void stopControlsSensor(String controlId){
        if (controlId == null){
            stopControlsSensor();
        }
        if (mControlData.containsKey(controlId)){
            ControlData data = mControlData.get(controlId);
            if (data.mSensorManager != null){
                data.mSensorManager.stopSensors();
            }
        }
    }
	public void startControlsSensor(){
		for (ControlData data : mControlData.values()) {
			if (data.mSensorManager != null){
				data.mSensorManager.startSensors();
			}
		}
	}
    /**
     * A null id starts every control's sensors, and an unknown id is ignored.
     */
    public void startControlsSensor(String controlId){
        if (controlId == null){
            startControlsSensor();
        }
        if (mControlData.containsKey(controlId)){
            ControlData data = mControlData.get(controlId);
            if (data.mSensorManager != null){
                data.mSensorManager.startSensors();
            }
        }
    }
	/**
	 * Sensors are stopped before views are detached; after this the name is gone from the registry
	 * and the last-used name is cleared even if another context was last used, so getLastInstance
	 * returns null and getInstance builds a new context.
	 */
	public void cleanUp() {
	    stopControlsSensor();
		for (ControlData data : mControlData.values()) {
			if( data.mView != null ) {
				data.mView.setOnTouchListener(null);
			}

			data.mView = null;
            data.mAPITouchListener = null;;
		}
		mControlData.clear();
		mAuthContextMap.remove(this.getName());
		mAuthContextLastUsed = "";
		mAuthSuccessListener = null;
		mAuthFailureListener = null;
		mWillAuthListener = null;
		mDidAuthListener = null;
	}

    /**
     * Registers a DEFAULT control with no listeners, named by the view's resource entry name;
     * DEFAULT controls never trigger authentication.
     */
    public String addViewToTapAuthentication(Context activity, View controlView) {
	    return this.addViewToTapAuthentication(activity, controlView, null, Kinetic.ControlType.DEFAULT,"","", null,null, null,null, null);
    }

    /**
     * Same as above, with a caller touch listener that receives every event.
     */
    public String addViewToTapAuthentication(Context activity, View controlView, Kinetic.KineticTouchListener mKineticTouchListener) {
        return this.addViewToTapAuthentication(activity, controlView, null, Kinetic.ControlType.DEFAULT,"","", null,null, null,null, mKineticTouchListener);
    }

    /**
     * DEFAULT control under an explicit id, or the view's entry name when the id is null or empty.
     */
    public String addViewToTapAuthentication(Context activity, View controlView, String controlId) {
        return this.addViewToTapAuthentication(activity, controlView, controlId, Kinetic.ControlType.DEFAULT,"","", null,null, null,null,null);
    }

    /**
     * DEFAULT control under an explicit id, with a caller touch listener.
     */
    public String addViewToTapAuthentication(Context activity, View controlView, String controlId, Kinetic.KineticTouchListener mKineticTouchListener) {
        return this.addViewToTapAuthentication(activity, controlView, controlId, Kinetic.ControlType.DEFAULT,"","", null,null, null,null, mKineticTouchListener);
    }

    /**
     * Passing FINISH here makes this control start authentication and sets the will, success and
     * failure listeners; the did-authentication listener becomes null.
     */
    public String addViewToTapAuthentication(Context activity, View controlView, Kinetic.ControlType controlType, String transactionRefId, String mode, Kinetic.OnWillAuthenticationListener myListener,
                                             Kinetic.OnAuthenticationSuccessListener authSuccessListener, Kinetic.OnAuthenticationFailureListener failureListener) {
        return this.addViewToTapAuthentication(activity, controlView,null, controlType, transactionRefId, mode,myListener, authSuccessListener, failureListener, null,null);
    }

    /**
     * As above but with an explicit control id; for a FINISH control the did-authentication
     * listener is also set to null.
     */
    public String addViewToTapAuthentication(Context activity, View controlView, String controlId, Kinetic.ControlType controlType, String transactionRefId, String mode, Kinetic.OnWillAuthenticationListener myListener,
                                             Kinetic.OnAuthenticationSuccessListener authSuccessListener, Kinetic.OnAuthenticationFailureListener failureListener) {
        return this.addViewToTapAuthentication(activity, controlView, controlId, controlType, transactionRefId, mode, myListener, authSuccessListener, failureListener, null,null);
    }
}
