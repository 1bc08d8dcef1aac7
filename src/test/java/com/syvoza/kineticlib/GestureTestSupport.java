/*
 * Helpers for gesture tests that lay out the example screen, give the device fake sensors and feed
 * them samples, and drive views with synthetic touch events, then read back what the platform stub
 * received. A test calls screen() first so the views have been measured, then sends MotionEvents
 * straight to a view with touch, swipe or tap. swipeOnce attaches an authenticator and polls the
 * main looper through waitFor until it answers. scores(), gestures() and samples() narrow the
 * stub's log step by step: to scoring requests, then to their gesture list, then to one sensor
 * block's data.
 */
package com.syvoza.kineticlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syvoza.kineticlib.API.Kinetic;
import com.syvoza.kineticlib.authenticators.KineticAuthenticator;
import com.syvoza.kineticlib.example.R;
import com.syvoza.kineticlib.models.Profile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kineticstub.PlatformStub;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Views of the example layout, touched as a finger does, and the gestures the stand-in got. */
public abstract class GestureTestSupport extends KineticTestSupport {

    protected static Activity screen() {
        Activity activity = activity();
        activity.setContentView(R.layout.activity_example);
        // Idling the main looper runs the pending layout pass, so views have real widths and
        // heights before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * This is Robolectric's shadow of the activity's SensorManager, which tests use to add
     * sensors, count registered listeners and push events.
     */
    protected static ShadowSensorManager sensors(Activity activity) {
        return shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
    }

    /** Adds an accelerometer, a magnetic field sensor and a gyroscope to the device. */
    protected static void addSensors(Activity activity) {
        // Without these calls the device has no such sensors, so getDefaultSensor in sensorSample
        // would find none and the SDK would have nothing to register on.
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE}) {
            sensors(activity).addSensor(ShadowSensor.newInstance(type));
        }
    }

    protected static void sensorSample(Activity activity, int type, float... values) {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The event goes to the default sensor of the given type, stamped with the current
        // elapsed-realtime nanoseconds and accuracy 3, and reaches every listener registered on
        // that sensor.
        sensors(activity).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(type)).setValues(values)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).setAccuracy(3).build());
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and meta state is 0; the event
        // comes from obtain, so it is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A swipe across the view from one x to another, in the given number of points (3 or more). */
    protected static void swipe(View view, float fromX, float toX, int points, Runnable whileDown) {
        // With 6 points from 10 to 110, the events are a down at 10, moves at 30, 50, 70 and 90,
        // and an up at 110, all at half the view's height.
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, fromX, y);
        // This hook runs after the down and before the first move, so any sensor sample it sends
        // falls inside the gesture.
        whileDown.run();
        for (int i = 1; i < points - 1; i++) {
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / (points - 1), y);
        }
        touch(view, MotionEvent.ACTION_UP, toX, y);
    }

    /** Attaches a swipe authenticator, swipes across the view and returns its answer. */
    protected static Kinetic.AuthenticationResponse swipeOnce(Kinetic kinetic, View area, float fromX, float toX) {
        AtomicReference<Kinetic.AuthenticationResponse> result = new AtomicReference<>();
        // The same reference receives both success and failure answers, so the wait ends on either
        // one.
        kinetic.attachSwipeAuthenticator(area, result::set, result::set);
        swipe(area, fromX, toX, 6, () -> { });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** A new remote authenticator of the SDK, with the given profile as its default. */
    protected static KineticAuthenticator remoteAuthenticator(Kinetic kinetic, String profileCode) {
        KineticAuthenticator authenticator = kinetic.createKineticAuthenticator(
                Kinetic.KineticAuthenticatorType.KINETIC_AUTHENTICATOR_TYPE_REMOTE);
        // Name "bob" and uCode "u-1" match the profile that the tests set with setProfile.
        Profile profile = new Profile("bob", "u-1");
        profile.setProfileCode(profileCode);
        authenticator.setDefaultProfile(profile);
        return authenticator;
    }

    protected static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** The gesture scoring requests the stand-in has decrypted, oldest first. */
    protected List<PlatformStub.Received> scores() {
        // The stub's received order is kept, and only paths ending in "/score" pass the filter.
        return mStub.received().stream().filter(r -> r.path.endsWith("/score"))
                .collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    protected static List<Map<String, Object>> gestures(PlatformStub.Received request) {
        // The list is copied so that callers can sort it, as TapTest does by seqNo, without
        // reordering the parsed request JSON.
        return new ArrayList<>((List<Map<String, Object>>) request.json.get("gestures"));
    }

    @SuppressWarnings("unchecked")
    protected static List<Object> samples(Map<String, Object> gesture, String block) {
        Map<String, Object> data = (Map<String, Object>) gesture.get(block);
        // A gesture with no entry for the block gives an empty list, so a count of zero can be
        // asserted; otherwise the block's "data" list is returned as it is.
        return data == null ? new ArrayList<>() : (List<Object>) data.get("data");
    }
}
