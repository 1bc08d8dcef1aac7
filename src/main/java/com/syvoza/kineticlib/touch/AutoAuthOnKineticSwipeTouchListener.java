/*
 * Binds a swipe touch listener directly to an authenticator. When the inherited gesture collector
 * reports a finished sequence, the handler passes that sequence to `authenticate`, together with
 * the transaction ids and mode that were fixed at construction. The shorter constructor delegates
 * with an empty control id.
 */
package com.syvoza.kineticlib.touch;

import com.syvoza.kineticlib.authenticators.KineticAuthenticator;
import com.syvoza.kineticlib.kineticgesture.KineticGesture;
import com.syvoza.kineticlib.sensors.KineticSensorManager;

import java.util.ArrayList;

public class AutoAuthOnKineticSwipeTouchListener extends OnKineticSwipeTouchListener{
    private KineticAuthenticator mKineticAuthenticator;
    public AutoAuthOnKineticSwipeTouchListener(KineticAuthenticator kineticAuthenticator, KineticSensorManager kineticSensorManager, String authTranscId, String transactionRefId, String mode){
            this(kineticAuthenticator,kineticSensorManager, "", authTranscId, transactionRefId, mode);
    }
    public AutoAuthOnKineticSwipeTouchListener(KineticAuthenticator kineticAuthenticator, KineticSensorManager kineticSensorManager, String controlId, String authTranscId, String transactionRefId, String mode) {
        super(kineticSensorManager, controlId);
        this.mKineticAuthenticator = kineticAuthenticator;
        // Setting this handler replaces any sequence handler set earlier. The parent reinitializes
        // the collector's sequence right after this handler returns.
        this.setGestureSequenceHandler(new OnKineticSwipeTouchListener.OnGestureSequenceReadyHandler() {
            @Override
            public void handleGesutreSequenceReady(String controlId, ArrayList<KineticGesture> kineticGestureSequence) {
                mKineticAuthenticator.authenticate(authTranscId, transactionRefId, mode, kineticGestureSequence);
            }
        });
    }
}
