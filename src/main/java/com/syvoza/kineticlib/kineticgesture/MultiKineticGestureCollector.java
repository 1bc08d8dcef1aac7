package com.syvoza.kineticlib.kineticgesture;

import java.util.List;

/**
 * The purpose of this class is to indicate that a logic <code>KineticGestureSequence</code> has
 * been completed once a user performs the number of swipes specified in the constructor
 */
public class MultiKineticGestureCollector extends KineticGestureCollector {

    private int mKineticSequenceSize;

    /**
     * With a size of 0 or less an empty sequence already counts as complete, so the first
     * addGesture throws.
     */
    MultiKineticGestureCollector(int kineticSequenceSize) {
            mKineticSequenceSize = kineticSequenceSize;
    }

    /**
     * @param kineticGestureSequence the list of KineticGesture to consider
     * @return true if a KineticGesture sequence of size mKineticSequenceSize have occurred
     */
    @Override
    protected boolean isSequenceComplete(List<KineticGesture> kineticGestureSequence) {
        // Uses >= rather than ==, so the sequence stays complete once the size is reached.
        return kineticGestureSequence.size() >= mKineticSequenceSize;
    }
}
