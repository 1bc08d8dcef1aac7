package com.syvoza.kineticlib.kineticgesture;

import com.syvoza.kineticlib.models.KineticMotionEventDataElement;

import java.util.List;

/**
 * The purpose of this class is to validate that the the specified KineticGesture meets the
 * requirement to be considered a swipe gesture. Logically these include that a swipe gesture
 * has at least MIN_TOUCH_POINTS touch points and that its last point lies more than half the
 * view width away horizontally from its first point.
 * </P>
 * This class does not consider any of the following:
 * 1. the kinetic gesture has at least one KineticSensorDataElement
 * 2. the kinetic gesture has a control name
 * 3. the kinetic gesture is in a container
 */
public class SwipeKineticGestureStructureValidator extends KineticGestureStructureValidator {
    /**
     * Counts every recorded motion event, whatever its action.
     */
    private static final int MIN_TOUCH_POINTS = 5;


    @Override
    protected Boolean validateInBackground(KineticGesture kineticGesture) {
       List<KineticMotionEventDataElement> kineticMotionEventData = kineticGesture
               .getKineticMotionEventData();

       int dataSize = kineticMotionEventData.size();

       /* A swipe needs at least MIN_TOUCH_POINTS*/
       if(dataSize < MIN_TOUCH_POINTS){
           return false;
       }

       /* The end point must be significantly different from the start point*/
       float viewWidth = kineticGesture.getViewWidth();
       float startX = kineticMotionEventData.get(0).getX();
       float endX = kineticMotionEventData.get(dataSize - 1).getX();
       float diff = Math.abs(endX - startX);
       return diff > (viewWidth / 2);
    }
}
