/*
 * Binds a tap touch listener directly to an authenticator. Each gesture that reaches the ready
 * handler is wrapped in a one-element list and authenticated with the transaction ids and mode
 * captured at construction. The five-argument constructor passes an empty control id.
 */
package com.syvoza.kineticlib.touch;

import com.syvoza.kineticlib.authenticators.KineticAuthenticator;
import com.syvoza.kineticlib.kineticgesture.KineticGesture;
import com.syvoza.kineticlib.sensors.KineticSensorManager;

import java.util.ArrayList;

public class AutoAuthOnKineticTapTouchListener extends OnKineticTapTouchListener {
    private KineticAuthenticator mKineticAuthenticator;
    public AutoAuthOnKineticTapTouchListener(KineticAuthenticator kineticAuthenticator, KineticSensorManager kineticSensorManager, String authTransId, String transactionRefId, String mode){
                this(kineticAuthenticator, kineticSensorManager,"", authTransId, transactionRefId, mode);
    }
    public AutoAuthOnKineticTapTouchListener(KineticAuthenticator kineticAuthenticator, KineticSensorManager kineticSensorManager, String controlId, String authTransId, String transactionRefId, String mode) {
        super(kineticSensorManager, controlId);
        this.mKineticAuthenticator = kineticAuthenticator;

        // This replaces any gesture-ready handler set earlier. In the tap parent, the handler
        // receives the gesture only after its sensor times were rebased successfully.
        this.setGestureReadyHandler(new OnKineticTouchListener.OnGestureReadyHandler() {
            @Override
            public void handleGesutreReady(String controlId, KineticGesture kineticGesture) {
                // `authenticate` takes a sequence, so a single tap becomes a new one-element list
                // on every call.
                ArrayList<KineticGesture> gestures = new ArrayList<>();
                gestures.add(kineticGesture);
                mKineticAuthenticator.authenticate(authTransId, transactionRefId, mode, gestures);
            }
        });
    }
}
