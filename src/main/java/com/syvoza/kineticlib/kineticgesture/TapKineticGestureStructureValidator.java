/*
 * Validator that reports every gesture as valid, so its listener's success callback fires for any
 * gesture; the stored view is never consulted.
 */
package com.syvoza.kineticlib.kineticgesture;

import android.view.View;

public class TapKineticGestureStructureValidator extends KineticGestureStructureValidator {
    private View mView;

    public TapKineticGestureStructureValidator(View v){
        mView = v;
    }

    /**
     * Accept all taps on view and thus pass
     */
    @Override
    protected Boolean validateInBackground(KineticGesture kineticGesture) {
        return true;
    }
}
