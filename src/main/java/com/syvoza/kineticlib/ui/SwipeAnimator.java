/*
 * Drags a touched view horizontally with the finger, then hides it or returns it to where the drag
 * began, depending on gesture validation. Touch events record the view and its start position,
 * which the validation callbacks read later, so those callbacks only act after a down event.
 */
package com.syvoza.kineticlib.ui;

import android.view.MotionEvent;
import android.view.View;

import com.syvoza.kineticlib.kineticgesture.KineticGesture;
import com.syvoza.kineticlib.kineticgesture.KineticGestureStructureValidator;
import com.syvoza.kineticlib.touch.OnKineticTouchListener;

public class SwipeAnimator implements OnKineticTouchListener.OnPreKineticTouchListener, KineticGestureStructureValidator.OnValidationResultListener {

    /**
     * Null until the first ACTION_DOWN, which is why both validation callbacks check it.
     */
    private View mCurrentView;

    private float mViewStartX;
    private float mViewStartY;
    private float mViewLastX;
    private float mViewLastY;
    private float mTouchLastX;
    private float mTouchLastY;
    /**
     * View position minus the finger's raw position at touch-down; adding it to later raw
     * coordinates keeps the grab point under the finger.
     */
    private float mViewStartRawX;
    private float mViewStartRawY;

    public View getCurrentView() {
        return mCurrentView;
    }

    public float getViewStartX() { return mViewStartX; }

    public float getViewLastX() { return mViewLastX; }

    public float getTouchLastX() { return mTouchLastX; }

    @Override
    public void onPreKineticTouch(View v, MotionEvent motionEvent)
    {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            mCurrentView = v;
            mViewStartX = v.getX();
            mViewStartY = v.getY();
            mViewLastX = v.getX();
            mViewLastY = v.getY();
            mTouchLastX = motionEvent.getRawX();
            mTouchLastY = motionEvent.getRawY();
            mViewStartRawX = mViewStartX - motionEvent.getRawX();
            mViewStartRawY = mViewStartY - motionEvent.getRawY();
        }

        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE)
        {
            // Only X moves, and a zero duration makes the move instant. Example: a view at x 100
            // touched at raw 250 gives an offset of -150, so a move to raw 300 puts the view at
            // 150.
            v.animate()
                    .x(motionEvent.getRawX() + mViewStartRawX)
                    .setDuration(0)
                    .start();

            // The last positions add up each event's finger delta on both axes, separately from
            // the animated X.
            float touchOffsetX = motionEvent.getRawX() - mTouchLastX;
            float currentViewX = mViewLastX + touchOffsetX;

            float touchOffsetY = motionEvent.getRawY() - mTouchLastY;
            float currentViewY = mViewLastY + touchOffsetY;

            mTouchLastX = motionEvent.getRawX();
            mViewLastX = currentViewX;

            mTouchLastY = motionEvent.getRawY();
            mViewLastY = currentViewY;
        }
    }

    @Override
    public void onValidationSuccess(KineticGesture kineticGesture)
    {
        if (mCurrentView != null)
        {
            // The view is hidden first, then reset to its start position so it is already in place
            // if shown again.
            mCurrentView.setVisibility(View.GONE);
            mCurrentView.setX(mViewStartX);
            mCurrentView.setY(mViewStartY);
        }
    }

    @Override
    public void onValidationFail(KineticGesture kineticGesture)
    {
        if (mCurrentView != null)
        {
            mCurrentView.setX(mViewStartX);
            mCurrentView.setY(mViewStartY);
        }
    }
}
