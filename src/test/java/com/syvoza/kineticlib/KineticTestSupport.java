/*
 * Each test gets a fresh stub from JUnit's @Before and has it stopped in @After, and subclasses
 * reach it through mStub and its port through mPort. The static helpers start the SDK, set a
 * profile and poll the main looper, because the SDK answers through callbacks. A test starts the
 * SDK only after startStub has written the port into the meta-data.
 */
package com.syvoza.kineticlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.syvoza.kineticlib.API.Kinetic;
import com.syvoza.kineticlib.API.KineticFactory;
import com.syvoza.kineticlib.devicefingerprint.LocationUtility;

import java.nio.file.Paths;
import java.security.Security;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kineticstub.PlatformStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared set-up of the SDK tests: a platform stand-in on a free port of 127.0.0.1, the app's
 * meta-data pointed at it, and a wait that runs the main looper until a callback has come.
 */
public abstract class KineticTestSupport {

    /**
     * This stub belongs to the current test and is built from the "stubs" directory; its
     * received() log is what the tests assert on.
     */
    protected PlatformStub mStub;
    protected int mPort;

    @Before
    public void startStub() throws Exception {
        // A provider registered under "SC" by an earlier sandbox would not match this one's classes.
        Security.removeProvider("SC");
        // The location singleton would keep the location manager of an earlier test's app.
        ReflectionHelpers.setStaticField(LocationUtility.class, "mLocationUtility", null);
        mStub = new PlatformStub(Paths.get("stubs"));
        // Port 0 lets the stub pick a free port, and the port it actually bound is returned and
        // kept.
        mPort = mStub.start(0);
        metaData().putInt("syvoza_server_port", mPort);
    }

    @After
    public void stopStub() {
        mStub.stop();
    }

    protected static Bundle metaData() {
        // This bundle lives on the running package's mutable info, so edits made here are read at
        // the SDK's next start; StartTest even sets it to null.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData;
    }

    protected static Activity activity() {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Sets the device id the fingerprint carries. */
    protected static void deviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, id);
    }

    /** Starts the SDK afresh from an Activity, as an app does, on device "device-a". */
    protected static Kinetic startSdk(Activity activity) {
        deviceId("device-a");
        // resetKinetic builds a new SDK instance instead of reusing the one from an earlier start.
        return KineticFactory.resetKinetic(activity);
    }

    /** Sets the profile and waits for its success; returns the profile code. */
    protected static String setProfile(Kinetic kinetic, String name, String uCode) {
        AtomicReference<Kinetic.ProfileResponse> created = new AtomicReference<>();
        kinetic.setProfile(name, uCode, created::set, failure -> {
            // A failure answer throws an AssertionError from inside the callback, carrying the
            // HTTP code.
            throw new AssertionError("setProfile failed: " + failure.getHTTPResponseCode());
        });
        waitFor(() -> created.get() != null);
        return created.get().getProfileCode();
    }

    /** Runs the main looper for a second, so that anything wrongly sent has its answer back. */
    protected static void settle() {
        // The deadline is measured in wall-clock time, not Robolectric's clock, so the stub's
        // server threads get a real second to answer.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked first, so one that already holds returns without idling. Each
        // pass runs the looper's queued work, then sleeps 10 ms of real time.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the loop still runs until the condition
                // holds or the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // A timeout fails the test here with this message; the helper never returns silently with
        // the condition false.
        assertTrue("timed out waiting for a callback", condition.getAsBoolean());
    }
}
