/*
 * Taps the example login screen's controls, grouped under a context name. DEFAULT controls only
 * collect their gestures, while tapping a FINISH control sends all of the context's gestures in
 * one scoring request and fires its listeners. mCalls records callback names in the order they
 * arrive, and attachLogin wires the three controls. Other tests drop or reset a context, pause and
 * resume the sensor listeners, and check how many accelerometer samples a tap keeps.
 */
package com.syvoza.kineticlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Sensor;
import android.view.View;

import com.syvoza.kineticlib.API.Kinetic;
import com.syvoza.kineticlib.example.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tap controls in contexts: scoring, context listeners, sensors. */
@RunWith(RobolectricTestRunner.class)
public class TapTest extends GestureTestSupport {

    /**
     * JUnit builds a new instance for each test, so this list starts empty every time.
     */
    private final List<String> mCalls = new CopyOnWriteArrayList<>();

    /** Two fields (DEFAULT, the first named by its resource entry) and a FINISH button. */
    private void attachLogin(Kinetic kinetic, Activity activity, String context) {
        // With a null name, the gesture is expected to be named after the view's resource entry,
        // "user_field".
        kinetic.attachTapAuthenticator(activity.findViewById(R.id.user_field), context, null,
                Kinetic.ControlType.DEFAULT, null, null, null, null, null, null);
        kinetic.attachTapAuthenticator(activity.findViewById(R.id.password_field), context, "pw",
                Kinetic.ControlType.DEFAULT, null, null, null, null, null, null);
        // Only the FINISH button gets listeners and ref "ref-1"; its success listener records the
        // ref id it is given.
        kinetic.attachTapAuthenticator(activity.findViewById(R.id.login_button), context, "login",
                Kinetic.ControlType.FINISH, "ref-1", () -> mCalls.add("will"), r -> mCalls.add("success " + r.getRefID()),
                r -> mCalls.add("failure"), () -> mCalls.add("did"), null);
    }

    @Test
    public void tapsOnAContextAreScoredTogetherOnFinish() {
        Activity activity = screen();
        addSensors(activity);
        Kinetic kinetic = startSdk(activity);
        setProfile(kinetic, "bob", "u-1");
        attachLogin(kinetic, activity, "login-a");

        // Accelerometer and gyroscope samples sent before the first tap belong to the first
        // gesture. The magnetic sample between the taps belongs to the second, so gesture 0 has no
        // magneto data.
        sensorSample(activity, Sensor.TYPE_ACCELEROMETER, 0.1f, 9.8f, 0.2f);
        sensorSample(activity, Sensor.TYPE_GYROSCOPE, 0.01f, 0.02f, 0.03f);
        tap(activity.findViewById(R.id.user_field));
        sensorSample(activity, Sensor.TYPE_MAGNETIC_FIELD, 30f, 1f, -40f);
        tap(activity.findViewById(R.id.password_field));
        // settle gives a wrongly sent DEFAULT request time to reach the stub before the check.
        settle();
        assertTrue("DEFAULT controls send nothing", scores().isEmpty());
        tap(activity.findViewById(R.id.login_button));
        waitFor(() -> mCalls.contains("did"));

        assertEquals(3, mCalls.size());
        assertEquals(Arrays.asList("will", "did"), Arrays.asList(mCalls.get(0), mCalls.get(2)));
        // The ref id reported is expected to start with "R", not to be the "ref-1" that was given.
        assertTrue(mCalls.get(1).startsWith("success R"));
        assertEquals(1, scores().size());
        List<Map<String, Object>> gestures = gestures(scores().get(0));
        // The JSON numbers are parsed as Double, and sorting by seqNo puts the gestures in tap
        // order 1, 2, 3.
        gestures.sort((a, b) -> Double.compare((Double) a.get("seqNo"), (Double) b.get("seqNo")));
        assertEquals(3, gestures.size());
        String[] names = {"user_field", "pw", "login"};
        for (int i = 0; i < 3; i++) {
            Map<String, Object> gesture = gestures.get(i);
            assertEquals(names[i], ((Map<?, ?>) gesture.get("controlInfo")).get("name"));
            assertEquals(i + 1.0, gesture.get("seqNo"));
            assertEquals("tap", gesture.get("type"));
            assertEquals("login-a", gesture.get("action"));
        }
        assertEquals(1, samples(gestures.get(0), "accel").size());
        assertEquals(1, samples(gestures.get(0), "gyro").size());
        assertEquals(0, samples(gestures.get(0), "magneto").size());
        assertEquals(1, samples(gestures.get(1), "magneto").size());
    }

    @Test
    public void aDroppedOrResetContextGetsNoResults() {
        Activity activity = screen();
        Kinetic kinetic = startSdk(activity);
        setProfile(kinetic, "bob", "u-1");
        kinetic.attachTapAuthenticator(activity.findViewById(R.id.login_button), "login-b", "login",
                Kinetic.ControlType.FINISH, "ref-1", () -> kinetic.dropContext("login-b"),
                r -> mCalls.add("success"), r -> mCalls.add("failure"), () -> mCalls.add("did"), null);
        tap(activity.findViewById(R.id.login_button));
        // The request is still sent, but after dropping no success, failure or did listener runs.
        waitFor(() -> scores().size() == 1);
        settle();
        assertTrue(mCalls.isEmpty());

        attachLogin(kinetic, activity, "login-c");
        // Resetting after the attach makes the next FINISH tap send nothing, so the count stays at
        // the earlier 1.
        kinetic.resetContext("login-c");
        tap(activity.findViewById(R.id.login_button));
        settle();
        assertEquals(1, scores().size());
        assertTrue(mCalls.isEmpty());
    }

    @Test
    public void pauseStopsTheControlsSensorsAndResumeStartsThem() {
        Activity activity = screen();
        addSensors(activity);
        Kinetic kinetic = startSdk(activity);
        setProfile(kinetic, "bob", "u-1");
        // The context is set up first, and the attach call below takes no context argument.
        kinetic.initializeContext("login-d");
        // A screen with a swipe view and a tap control: pause stops the sensors of both.
        kinetic.attachSwipeAuthenticator(activity.findViewById(R.id.swipe_area), null, null);
        View button = activity.findViewById(R.id.login_button);
        kinetic.attachTapAuthenticator(button, "login", Kinetic.ControlType.FINISH,
                null, r -> mCalls.add("success"), r -> mCalls.add("failure"), null, null);
        // This is the listener count while both the swipe view and the tap control are attached.
        int running = sensors(activity).getListeners().size();

        kinetic.onPause();
        // Pause removes exactly two listeners from the sensor manager, and resume restores the
        // count.
        assertEquals(running - 2, sensors(activity).getListeners().size());
        kinetic.onResume();
        assertEquals(running, sensors(activity).getListeners().size());
        // A sample sent after resume still lands in the tap's gesture.
        sensorSample(activity, Sensor.TYPE_ACCELEROMETER, 0.1f, 9.8f, 0.2f);
        tap(button);
        waitFor(() -> !mCalls.isEmpty());
        assertEquals(1, samples(gestures(scores().get(0)).get(0), "accel").size());
    }

    @Test
    public void aTapKeepsTheLatest250SamplesOfEachSensor() {
        Activity activity = screen();
        addSensors(activity);
        Kinetic kinetic = startSdk(activity);
        setProfile(kinetic, "bob", "u-1");
        View button = activity.findViewById(R.id.login_button);
        kinetic.attachTapAuthenticator(button, "login-e", "login", Kinetic.ControlType.FINISH,
                null, null, r -> mCalls.add("success"), r -> mCalls.add("failure"), null, null);
        // 260 samples are sent with x = i. Only the last 250 are kept: 260 - 250 = 10, so the
        // first kept has x 10 and the last has x 259.
        for (int i = 0; i < 260; i++) {
            sensorSample(activity, Sensor.TYPE_ACCELEROMETER, i, 0f, 0f);
        }
        tap(button);
        waitFor(() -> !mCalls.isEmpty());
        List<Object> accel = samples(gestures(scores().get(0)).get(0), "accel");
        assertEquals(250, accel.size());
        assertEquals(10.0, (Double) ((Map<?, ?>) accel.get(0)).get("x"), 0.0);
        assertEquals(259.0, (Double) ((Map<?, ?>) accel.get(249)).get("x"), 0.0);
    }
}
