/*
 * Drives the example screen's swipe area with synthetic six-point swipes and checks what the SDK
 * sends and calls back. The tests cover listener order, the touch and sensor samples in the
 * scoring request, and scores after repeated swipes. They also cover swipes too short to count,
 * replacement by a later attach, and the mode tag that attack mode sets. Each test sets profile
 * "bob" before attaching and reads the stub's score requests through GestureTestSupport.
 */
package com.syvoza.kineticlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.View;

import com.syvoza.kineticlib.API.Kinetic;
import com.syvoza.kineticlib.example.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A swipe view: authentication, attack mode, samples while the finger is down. */
@RunWith(RobolectricTestRunner.class)
public class SwipeTest extends GestureTestSupport {

    @Test
    public void aSwipeIsScoredAndReachesTheListenersInOrder() {
        Activity activity = screen();
        // Sensors are added before the SDK starts, so they exist when it registers its listeners.
        addSensors(activity);
        Kinetic kinetic = startSdk(activity);
        setProfile(kinetic, "bob", "u-1");
        View area = activity.findViewById(R.id.swipe_area);
        // A width over 100 makes the swipe from 10 to width - 10 long enough to count, unlike the
        // 30-pixel swipe below.
        assertTrue(area.getWidth() > 100);

        List<String> calls = new CopyOnWriteArrayList<>();
        List<Integer> touches = new ArrayList<>();
        AtomicReference<Kinetic.AuthenticationResponse> result = new AtomicReference<>();
        // This overload takes will, success, failure and did listeners plus a touch listener that
        // sees each event.
        kinetic.attachSwipeAuthenticator(area, () -> calls.add("will"), r -> {
            calls.add("success");
            result.set(r);
        }, r -> calls.add("failure"), () -> calls.add("did"), (v, e) -> touches.add(e.getAction()));
        swipe(area, 10, area.getWidth() - 10, 6,
                () -> sensorSample(activity, Sensor.TYPE_ACCELEROMETER, 0.1f, 9.8f, 0.2f));
        waitFor(() -> calls.contains("did"));

        // "will" comes before the answer and "did" after it, and the failure listener never runs.
        assertEquals(Arrays.asList("will", "success", "did"), calls);
        // The touch listener receives all six events in order: one down, four moves, one up.
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP), touches);
        // A profile's first swipe reaches the success listener with status modelNotReady and a
        // non-empty ref id.
        assertEquals(Kinetic.AuthStatus.modelNotReady, result.get().getStatus());
        assertFalse(result.get().getRefID().isEmpty());
        Map<String, Object> gesture = gestures(scores().get(0)).get(0);
        // Six touch samples match the six dispatched events, and there is one accelerometer
        // sample.
        assertEquals(6, samples(gesture, "touch").size());
        assertEquals(1, samples(gesture, "accel").size());
        assertEquals("live", scores().get(0).json.get("mode"));

        // Once answered, the view no longer authenticates.
        swipe(area, 10, area.getWidth() - 10, 6, () -> { });
        settle();
        assertEquals(1, scores().size());
    }

    @Test
    public void aFamiliarSwipeScoresSuccessAnAlienOneFails() {
        Activity activity = screen();
        Kinetic kinetic = startSdk(activity);
        setProfile(kinetic, "bob", "u-1");
        View area = activity.findViewById(R.id.swipe_area);
        int width = area.getWidth();
        assertEquals(Kinetic.AuthStatus.modelNotReady, swipeOnce(kinetic, area, 10, width - 10).getStatus());
        // The first two swipes of the same path get modelNotReady; the third is expected to
        // succeed with a score near 1.0 and confidence exactly 3.0.
        assertEquals(Kinetic.AuthStatus.modelNotReady, swipeOnce(kinetic, area, 10, width - 10).getStatus());
        Kinetic.AuthenticationResponse familiar = swipeOnce(kinetic, area, 10, width - 10);
        assertEquals(Kinetic.AuthStatus.success, familiar.getStatus());
        assertEquals(1.0, familiar.getScore(), 0.01);
        assertEquals(3.0, familiar.getConfidence(), 0.0);
        // A swipe from 0 to three times the width strays from the learnt path and is expected to
        // fail.
        Kinetic.AuthenticationResponse alien = swipeOnce(kinetic, area, 0, width * 3);
        assertEquals(Kinetic.AuthStatus.failed, alien.getStatus());
    }

    @Test
    public void aShortSwipeSnapsBackAndSendsNothing() {
        Activity activity = screen();
        Kinetic kinetic = startSdk(activity);
        setProfile(kinetic, "bob", "u-1");
        View area = activity.findViewById(R.id.swipe_area);
        float startX = area.getX();
        List<String> calls = new CopyOnWriteArrayList<>();
        kinetic.attachSwipeAuthenticator(area, "ref-1", () -> calls.add("will"), r -> calls.add("success"),
                r -> calls.add("failure"), () -> calls.add("did"));
        // This swipe covers only 30 pixels, from 10 to 40.
        swipe(area, 10, 40, 6, () -> { });
        settle();
        // The view must be back at its starting x, compared exactly.
        assertEquals(startX, area.getX(), 0.0);
        // Not even "will" runs, and no score request is made.
        assertTrue(calls.isEmpty());
        assertTrue(scores().isEmpty());
    }

    @Test
    public void aSecondAttachReplacesTheFirstViewsListeners() {
        Activity activity = screen();
        Kinetic kinetic = startSdk(activity);
        setProfile(kinetic, "bob", "u-1");
        View first = activity.findViewById(R.id.swipe_area);
        View second = activity.findViewById(R.id.results);
        List<String> calls = new CopyOnWriteArrayList<>();
        kinetic.attachSwipeAuthenticator(first, "ref-1", r -> calls.add("first"), r -> calls.add("first failed"));
        // The second attach, on the results view with ref "ref-2", takes over; its null will, did
        // and touch listeners are allowed.
        kinetic.attachSwipeAuthenticator(second, "ref-2", null, r -> calls.add("second"),
                r -> calls.add("second failed"), null, null);
        swipe(first, 10, first.getWidth() - 10, 6, () -> { });
        settle();
        // The first view, although still on screen, no longer sends a score.
        assertTrue(scores().isEmpty());
        swipe(second, 10, second.getWidth() - 10, 6, () -> { });
        waitFor(() -> !calls.isEmpty());
        // Only the second view's success listener runs, and the first view's listeners stay
        // silent.
        assertEquals(Arrays.asList("second"), calls);
    }

    @Test
    public void attackModeTagsLaterAttachments() throws Exception {
        Activity activity = screen();
        Kinetic kinetic = startSdk(activity);
        setProfile(kinetic, "bob", "u-1");
        View area = activity.findViewById(R.id.swipe_area);
        // swipeOnce attaches anew each time, so the flag set here tags the next attachment, and
        // its answer's "mode" reads "attack".
        kinetic.enableAttackMode(true);
        assertEquals("attack", swipeOnce(kinetic, area, 10, area.getWidth() - 10).getResult().get("mode"));
        kinetic.enableAttackMode(false);
        // After turning the flag off, the next attachment is tagged "live" again.
        assertEquals("live", swipeOnce(kinetic, area, 10, area.getWidth() - 10).getResult().get("mode"));
    }
}
