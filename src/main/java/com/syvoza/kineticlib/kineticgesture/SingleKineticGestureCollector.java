package com.syvoza.kineticlib.kineticgesture;

import java.util.List;

/**
 * The purpose of this class is to indicate that a logic <code>KineticGestureSequence</code> has
 * been completed once a user performs one swipe
 */
public class SingleKineticGestureCollector extends KineticGestureCollector {

    /**
     * @param kineticGestureSequence the list of KineticGesture to consider
     * @return true if a KineticGesture sequence of size 1 has occurred
     */
    @Override
    protected boolean isSequenceComplete(List<KineticGesture> kineticGestureSequence) {
        // Complete after the first gesture, so a second add throws until the sequence is
        // reinitialized.
        return kineticGestureSequence.size() >= 1;
    }
}
