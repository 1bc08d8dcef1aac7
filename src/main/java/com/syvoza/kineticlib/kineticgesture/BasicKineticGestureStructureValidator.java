package com.syvoza.kineticlib.kineticgesture;

import android.view.MotionEvent;

import com.syvoza.kineticlib.models.KineticMotionEventDataElement;

import java.util.List;

/**
 * The purpose of this class is to validate that the the specified KineticGesture meets the
 * requirement to be considered a basic gesture. Logically these include that a Basic Gesture
 * must start with an action down and end with an action up and have at least two points.
 * <p>
 * This class does not consider any of the following:
 * <p>
 * 1. the kinetic gesture has at least one KineticSensorDataElement
 * 2. the kinetic gesture has a control name
 * 3. the kinetic gesture is in a container
 */
public class BasicKineticGestureStructureValidator extends KineticGestureStructureValidator {

    @Override
    protected Boolean validateInBackground(KineticGesture kineticGesture) {
        List<KineticMotionEventDataElement> kineticMotionEventData = kineticGesture
                .getKineticMotionEventData();

        // Fewer than two events, including an empty list, is rejected before any indexing.
        int numbElements = kineticMotionEventData.size();

        /* Basic gesture requires at least two points*/
        if (numbElements >= 2) {
            // Only the first and last actions are checked; the events between them are never
            // examined.
            boolean firstActionIsDown = kineticMotionEventData.get(0).getAction() == MotionEvent.ACTION_DOWN;
            boolean lastActionIsUp = kineticMotionEventData.get(numbElements - 1).getAction() == MotionEvent.ACTION_UP;
            return firstActionIsDown && lastActionIsUp;
        }
        return false;
    }
}
