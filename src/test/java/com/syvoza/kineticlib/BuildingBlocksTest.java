/*
 * Robolectric tests of the pieces KineticFactory builds one at a time: basic and auto-auth touch
 * listeners, a platform client made from a server config, response parsing, and the swipe and
 * basic structure validators. The listener tests attach a listener to a screen view, play touches
 * with the inherited helpers and wait for callbacks before asserting. The client and auto-auth
 * tests check what the platform stub received. validate turns a validator's callback into a
 * blocking call, so validatorRules reads as a table of gestures and expected verdicts.
 */
package com.syvoza.kineticlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.syvoza.kineticlib.API.Kinetic;
import com.syvoza.kineticlib.API.KineticFactory;
import com.syvoza.kineticlib.authenticators.KineticAuthenticator;
import com.syvoza.kineticlib.example.R;
import com.syvoza.kineticlib.kineticgesture.BasicKineticGestureStructureValidator;
import com.syvoza.kineticlib.kineticgesture.KineticGesture;
import com.syvoza.kineticlib.kineticgesture.KineticGestureStructureValidator;
import com.syvoza.kineticlib.kineticgesture.SwipeKineticGestureStructureValidator;
import com.syvoza.kineticlib.models.CheckProfileResponse;
import com.syvoza.kineticlib.models.KineticAuthenticationResponse;
import com.syvoza.kineticlib.models.KineticMotionEventDataElement;
import com.syvoza.kineticlib.models.KineticServerConfig;
import com.syvoza.kineticlib.models.Profile;
import com.syvoza.kineticlib.networking.KineticPlatformClient;
import com.syvoza.kineticlib.sensors.KineticSensorManager;
import com.syvoza.kineticlib.sensors.SensorInfoMapper;
import com.syvoza.kineticlib.touch.AutoAuthOnKineticTapTouchListener;
import com.syvoza.kineticlib.touch.OnKineticSwipeTouchListener;
import com.syvoza.kineticlib.touch.OnKineticTapTouchListener;
import com.syvoza.kineticlib.utils.DeviceInfoDataGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The factory's building blocks and the gesture validators. */
@RunWith(RobolectricTestRunner.class)
public class BuildingBlocksTest extends GestureTestSupport {

    /**
     * Each call builds a new sensor manager over the activity's system SensorManager.
     */
    private static KineticSensorManager sensorManager(Activity activity) {
        return KineticFactory.createDefaultKineticSensorManager(
                (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
    }

    @Test
    public void basicListenersHandValidatedGesturesToTheirHandler() {
        Activity activity = screen();
        startSdk(activity);
        List<String> ready = new ArrayList<>();
        OnKineticTapTouchListener tap = KineticFactory.createBasicOnKineticTouchListener(
                OnKineticTapTouchListener.class, sensorManager(activity), "pin");
        tap.attachView(activity.findViewById(R.id.login_button));
        tap.setGestureReadyHandler((id, gesture) -> ready.add(id + " " + gesture.getType() + " " + gesture.getControlName()));
        OnKineticSwipeTouchListener swipe = KineticFactory.createBasicOnKineticTouchListener(
                OnKineticSwipeTouchListener.class, sensorManager(activity));
        View area = activity.findViewById(R.id.swipe_area);
        swipe.attachView(area);
        swipe.setGestureReadyHandler((id, gesture) -> ready.add(gesture.getType() + " " + gesture.getControlName()));

        // One tap and two swipes are played, but only two gestures are expected: the short swipe
        // from 10 to 30 should fail the swipe rules, while the full-width one reaches the handler.
        tap(activity.findViewById(R.id.login_button));
        swipe(area, 10, 30, 6, () -> { });
        swipe(area, 10, area.getWidth() - 10, 6, () -> { });
        waitFor(() -> ready.size() == 2);
        // Settling after the wait lets any further callback land, so the equality also shows that
        // no third gesture arrived.
        settle();
        // The tap listener's id and control name both come from "pin"; the swipe listener, given
        // no name, reports "View".
        assertEquals(List.of("pin tap pin", "swipe View"), ready);

        // The basic factory method refuses the auto-auth class and returns null.
        assertNull(KineticFactory.createBasicOnKineticTouchListener(
                AutoAuthOnKineticTapTouchListener.class, sensorManager(activity)));
    }

    @Test
    public void autoAuthTapListenerAuthenticatesEachTap() {
        Activity activity = screen();
        Kinetic kinetic = startSdk(activity);
        String code = setProfile(kinetic, "bob", "u-1");
        KineticAuthenticator authenticator = remoteAuthenticator(kinetic, code);
        List<String> results = new CopyOnWriteArrayList<>();
        authenticator.setOnAuthenticationResultListener(new KineticAuthenticator.OnAuthenticationResultListener() {
            @Override
            public void onWillAuthentication(String authTransId) {
                results.add("will " + authTransId);
            }

            @Override
            public void onAuthenticationSuccess(String authTransId, KineticAuthenticationResponse response) {
                results.add("success " + authTransId + " " + response.getStatus());
            }

            @Override
            public void onAuthenticationFail(String authTransId, KineticAuthenticationResponse response) {
                results.add("fail " + authTransId);
            }
        });
        AutoAuthOnKineticTapTouchListener listener = KineticFactory.createAutoAuthOnKineticTouchListener(
                AutoAuthOnKineticTapTouchListener.class, authenticator, sensorManager(activity), "txn-7", "ref-7", "live");
        listener.attachView(activity.findViewById(R.id.login_button));
        tap(activity.findViewById(R.id.login_button));
        // Each tap yields two callbacks, "will" then "success", so two taps reach four entries.
        waitFor(() -> results.size() == 2);
        tap(activity.findViewById(R.id.login_button));
        waitFor(() -> results.size() == 4);
        // The first tap is scored but gets modelNotReady because the new profile has no model yet;
        // each tap sent one score, and the first carries the factory's ref id as transRefId.
        assertEquals(List.of("will txn-7", "success txn-7 modelNotReady"), results.subList(0, 2));
        assertEquals(2, scores().size());
        assertEquals("ref-7", scores().get(0).json.get("transRefId"));

        // The auto-auth factory method likewise returns null for a plain tap listener class.
        assertNull(KineticFactory.createAutoAuthOnKineticTouchListener(OnKineticTapTouchListener.class,
                authenticator, sensorManager(activity), "txn-8", "ref-8", "live"));
    }

    @Test
    public void aClientWithoutContextTalksToThePlatform() {
        // A plain activity is enough, since no views are touched.
        Activity activity = activity();
        startSdk(activity);
        KineticServerConfig config = KineticFactory.createDefaultServerConfig(activity);
        config.setCustomHeaderAppKey("test-app-key");
        config.setCustomHeaderAppSecret(metaData().getString("syvoza_app_secret"));
        config.setEncryptionOn(true);
        // The client is built from the config alone, with app key, secret and encryption set by
        // hand.
        KineticPlatformClient client = KineticFactory.createDefaultKineticPlatformClient(config);
        CheckProfileResponse response = client.checkProfile(new Profile("carol", "u-3"),
                new DeviceInfoDataGenerator(activity), null);
        assertEquals(200, response.getHTTPResponseCode());
        assertEquals(Kinetic.CheckProfileStatus.NewProfile, response.getCheckProfileResult());
        // A "dt" field in the body is how these tests recognise an encrypted request.
        assertEquals(true, mStub.received().get(0).body.contains("\"dt\""));
    }

    @Test
    public void answersAreReadWhole() throws Exception {
        // Data that is JSON null leaves the errors to read; a fractional confidence stays whole.
        CheckProfileResponse check = new CheckProfileResponse();
        check.setPublicData(new JSONObject(
                "{\"statusCode\":404,\"data\":null,\"errors\":[{\"code\":404,\"message\":\"No profile\"}]}"));
        assertEquals("No profile", check.getResponseErrors().get(404));

        KineticAuthenticationResponse score = new KineticAuthenticationResponse();
        score.setPublicData(new JSONObject("{\"statusCode\":0,\"refId\":\"R1\",\"data\":"
                + "{\"message\":\"ok\",\"score\":0.8,\"confidence\":0.75,\"status\":0,\"result\":{}}}"));
        assertEquals(0.75, score.getConfidence(), 1e-9);
    }

    /** A gesture of the given actions at the given x positions, on a view 300 wide. */
    private static KineticGesture gesture(int[] actions, float[] xs) {
        // Event i has event time i and y 10, and its element carries index i; the 300 width makes
        // half the width 150 for the swipe cases.
        KineticGesture gesture = new KineticGesture(new SensorInfoMapper());
        gesture.setViewWidth(300);
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(0, i, actions[i], xs[i], 10, 0);
            gesture.addKineticMotionEventDataElement(new KineticMotionEventDataElement(event, i));
        }
        return gesture;
    }

    private static String validate(KineticGestureStructureValidator validator, KineticGesture gesture) {
        List<String> result = new ArrayList<>();
        // The callback may come later, so the verdict is collected here and validate waits until
        // one is present.
        validator.setOnValidationResultListener(new KineticGestureStructureValidator.OnValidationResultListener() {
            @Override
            public void onValidationSuccess(KineticGesture kineticGesture) {
                result.add("valid");
            }

            @Override
            public void onValidationFail(KineticGesture kineticGesture) {
                result.add("invalid");
            }
        });
        validator.validate(gesture);
        waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void validatorRules() {
        int down = MotionEvent.ACTION_DOWN;
        int move = MotionEvent.ACTION_MOVE;
        int up = MotionEvent.ACTION_UP;
        SwipeKineticGestureStructureValidator swipe = new SwipeKineticGestureStructureValidator();
        // Five points moving more than half the width pass; four points, or half the width, fail.
        assertEquals("valid", validate(swipe, gesture(new int[]{down, move, move, move, up}, new float[]{0, 40, 80, 120, 151})));
        assertEquals("invalid", validate(swipe, gesture(new int[]{down, move, move, up}, new float[]{0, 80, 160, 290})));
        assertEquals("invalid", validate(swipe, gesture(new int[]{down, move, move, move, up}, new float[]{200, 150, 100, 80, 50})));
        // A leftward swipe of 280 passes, so the distance counts in either direction.
        assertEquals("valid", validate(swipe, gesture(new int[]{down, move, move, move, up}, new float[]{290, 200, 100, 50, 10})));

        BasicKineticGestureStructureValidator basic = new BasicKineticGestureStructureValidator();
        // As the cases show, a basic gesture must start with DOWN and end with UP: a lone DOWN, a
        // start with MOVE, or an end with MOVE all fail.
        assertEquals("valid", validate(basic, gesture(new int[]{down, up}, new float[]{0, 0})));
        assertEquals("invalid", validate(basic, gesture(new int[]{down}, new float[]{0})));
        assertEquals("invalid", validate(basic, gesture(new int[]{move, up}, new float[]{0, 0})));
        assertEquals("invalid", validate(basic, gesture(new int[]{down, move}, new float[]{0, 0})));
    }
}
