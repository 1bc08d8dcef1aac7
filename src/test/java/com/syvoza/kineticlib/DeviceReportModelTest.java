/*
 * Tests of three profile-bound calls: checkDevice, the action reports that follow an
 * authentication or a device check, and addToModel. Helpers turn the callbacks into blocking calls
 * by storing the single answer in an AtomicReference and waiting until it is set. Reports are
 * counted from the stub's received requests by path, which lets a test show that a refused call
 * sent nothing. Order matters: a report needs a ref id from an earlier swipe or device check, and
 * each stored ref id is spent by the first report that uses it.
 */
package com.syvoza.kineticlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.View;

import com.syvoza.kineticlib.API.Kinetic;
import com.syvoza.kineticlib.API.KineticFactory;
import com.syvoza.kineticlib.authenticators.KineticAuthenticator;
import com.syvoza.kineticlib.example.R;
import com.syvoza.kineticlib.kineticgesture.KineticGesture;
import com.syvoza.kineticlib.models.AddToModelResponse;
import com.syvoza.kineticlib.touch.OnKineticSwipeTouchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kineticstub.PlatformStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Check device, report actions, add to model. */
@RunWith(RobolectricTestRunner.class)
public class DeviceReportModelTest extends GestureTestSupport {

    /**
     * Success and failure feed the same reference, so the caller tells them apart by the response;
     * a null dataFlag selects the overload without one.
     */
    private static Kinetic.CheckDeviceResponse checkDevice(Kinetic kinetic, String dataFlag) {
        AtomicReference<Kinetic.CheckDeviceResponse> result = new AtomicReference<>();
        if (dataFlag == null) {
            kinetic.checkDevice(result::set, result::set);
        } else {
            kinetic.checkDevice(dataFlag, result::set, result::set);
        }
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private static Kinetic.ReportResponse await(AtomicReference<Kinetic.ReportResponse> result) {
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * Asserts the last request was a report before returning its JSON, so a test fails if some
     * other request came after it.
     */
    private Map<?, ?> lastReport() {
        List<PlatformStub.Received> received = mStub.received();
        PlatformStub.Received last = received.get(received.size() - 1);
        assertTrue(last.path.endsWith("/report"));
        return last.json;
    }

    /**
     * Counts every report request received so far.
     */
    private long reports() {
        return mStub.received().stream().filter(r -> r.path.endsWith("/report")).count();
    }

    @Test
    public void checkDeviceKnowsTheDeviceOfTheProfile() throws Exception {
        Kinetic kinetic = startSdk(activity());
        setProfile(kinetic, "bob", "u-1");
        // Checked from the device that set the profile, the result is success with score 1.0 and a
        // non-empty ref id.
        Kinetic.CheckDeviceResponse same = checkDevice(kinetic, null);
        assertEquals(Kinetic.AuthStatus.success, same.getStatus());
        assertEquals(1.0, same.getScore(), 0.0);
        assertFalse(same.getRefID().isEmpty());

        // Changing the device id makes the same profile look like another device, which fails; the
        // data flag comes back as the result's mode.
        deviceId("device-b");
        Kinetic.CheckDeviceResponse other = checkDevice(kinetic, "attack");
        assertEquals(Kinetic.AuthStatus.failed, other.getStatus());
        assertEquals("attack", other.getResult().get("mode"));
    }

    @Test
    public void checkDeviceWithoutAProfileFailsAtOnce() {
        Kinetic kinetic = startSdk(activity());
        List<Kinetic.CheckDeviceResponse> failures = new ArrayList<>();
        // Without a profile, each failure callback runs at once with a null response and nothing
        // is sent; a null success callback is accepted.
        kinetic.checkDevice(null, failures::add);
        kinetic.checkDevice("live", null, failures::add);
        assertEquals(2, failures.size());
        assertNull(failures.get(0));
        assertTrue(mStub.received().isEmpty());
    }

    @Test
    public void reportsForAnAuthentication() throws Exception {
        Activity activity = screen();
        Kinetic kinetic = startSdk(activity);
        setProfile(kinetic, "bob", "u-1");
        View area = activity.findViewById(R.id.swipe_area);
        // The swipe leaves a stored ref id for the report that follows.
        Kinetic.AuthenticationResponse auth = swipeOnce(kinetic, area, 10, area.getWidth() - 10);
        String refId = auth.getRefID();

        AtomicReference<Kinetic.ReportResponse> first = new AtomicReference<>();
        kinetic.reportActionForAuth("login", "allow", "all good", first::set, first::set);
        Kinetic.ReportResponse report = await(first);
        assertEquals(0, report.getStatus());
        assertEquals(refId, report.getResult().getString("refId"));
        assertEquals("login", report.getResult().getString("action"));
        assertEquals("allow", report.getResult().getString("decision"));
        assertEquals("all good", lastReport().get("extraInfo"));

        // The ref id is used up: a second report without a new one sends nothing.
        kinetic.reportActionForAuth("login", first::set, first::set);
        kinetic.reportActionForAuth("login", "deny", "again", first::set, first::set);
        settle();
        assertEquals(1, reports());

        AtomicReference<Kinetic.ReportResponse> second = new AtomicReference<>();
        // Passing the authentication response supplies its ref id directly, so this report goes
        // out although the stored one is spent.
        kinetic.reportActionForAuth("transfer", auth, second::set, second::set);
        assertEquals("transfer", await(second).getResult().getString("action"));
        AtomicReference<Kinetic.ReportResponse> third = new AtomicReference<>();
        kinetic.reportActionForAuth("logout", "deny", "odd", auth, third::set, third::set);
        assertEquals("deny", await(third).getResult().getString("decision"));
        assertEquals("odd", lastReport().get("extraInfo"));

        // A start with no profile refuses even with a ref id.
        AtomicReference<Kinetic.ReportResponse> none = new AtomicReference<>();
        KineticFactory.getKineticInstance(activity).reportActionForAuth("login", auth, none::set, none::set);
        // Neither callback runs here, so "none" staying null and the count staying at three
        // together show that nothing was sent.
        settle();
        assertNull(none.get());
        assertEquals(3, reports());
    }

    @Test
    public void reportsForADeviceCheck() throws Exception {
        Kinetic kinetic = startSdk(activity());
        setProfile(kinetic, "bob", "u-1");
        AtomicReference<Kinetic.ReportResponse> none = new AtomicReference<>();
        // No device check has run yet, so there is no ref id; this report is refused without
        // calling back, and "none" stays null.
        kinetic.reportActionForCheckDevice("login", none::set, none::set);
        Kinetic.CheckDeviceResponse check = checkDevice(kinetic, null);

        AtomicReference<Kinetic.ReportResponse> first = new AtomicReference<>();
        kinetic.reportActionForCheckDevice("login", first::set, first::set);
        assertEquals(check.getRefID(), await(first).getResult().getString("refId"));
        // Without a decision argument, the report carries "allow".
        assertEquals("allow", first.get().getResult().getString("decision"));
        // The check's ref id was spent by the report above, so this one is refused the same way.
        kinetic.reportActionForCheckDevice("login", none::set, none::set);
        settle();
        assertNull(none.get());

        AtomicReference<Kinetic.ReportResponse> second = new AtomicReference<>();
        // Passing the check response supplies its ref id again.
        kinetic.reportActionForCheckDevice("payment", check, second::set, second::set);
        assertEquals("payment", await(second).getResult().getString("action"));
        // Only the two reports that had a ref id reached the stub.
        assertEquals(2, reports());
    }

    @Test
    public void addToModelMakesTheModelReady() {
        Activity activity = screen();
        Kinetic kinetic = startSdk(activity);
        String code = setProfile(kinetic, "bob", "u-1");
        View area = activity.findViewById(R.id.swipe_area);

        // Two swipes recorded by a basic listener become the profile's model.
        ArrayList<KineticGesture> gestures = new ArrayList<>();
        OnKineticSwipeTouchListener recorder = KineticFactory.createBasicOnKineticTouchListener(
                OnKineticSwipeTouchListener.class, KineticFactory.createDefaultKineticSensorManager(
                        (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)));
        // The sequence handler gets the gestures of each finished sequence; each swipe here adds
        // one.
        recorder.setGestureSequenceHandler((id, sequence) -> gestures.addAll(sequence));
        recorder.attachView(area);
        swipe(area, 10, area.getWidth() - 10, 6, () -> { });
        waitFor(() -> gestures.size() == 1);
        swipe(area, 10, area.getWidth() - 10, 6, () -> { });
        waitFor(() -> gestures.size() == 2);

        KineticAuthenticator authenticator = remoteAuthenticator(kinetic, code);
        List<AddToModelResponse> added = new ArrayList<>();
        authenticator.setOnAddToModelResultListener(new KineticAuthenticator.OnAddToModelResultListener() {
            @Override
            public void onAddToModelSuccess(AddToModelResponse response) {
                added.add(response);
            }

            @Override
            public void onAddToModelFail(AddToModelResponse response) {
                throw new AssertionError("addToModel failed: " + response.getHTTPResponseCode());
            }
        });
        // One gesture goes through the default profile and one through an explicit profile; the
        // fail listener throws, so any failure ends the test.
        authenticator.addToModel(new ArrayList<>(gestures.subList(0, 1)));
        authenticator.addToModel(authenticator.getDefaultProfile(), new ArrayList<>(gestures.subList(1, 2)));
        waitFor(() -> added.size() == 2);

        // With two gestures in the model, a swipe now authenticates as success instead of
        // modelNotReady.
        assertEquals(Kinetic.AuthStatus.success, swipeOnce(kinetic, area, 10, area.getWidth() - 10).getStatus());
    }
}
