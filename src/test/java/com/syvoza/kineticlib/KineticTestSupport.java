package com.syvoza.kineticlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import java.nio.file.Paths;
import java.security.Security;
import java.util.function.BooleanSupplier;

import kineticstub.PlatformStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up of the SDK tests: a platform stand-in on a free port of 127.0.0.1, the app's
 * meta-data pointed at it, and a wait that runs the main looper until a callback has come.
 */
public abstract class KineticTestSupport {

    protected PlatformStub mStub;
    protected int mPort;

    @Before
    public void startStub() throws Exception {
        // A provider registered under "SC" by an earlier sandbox would not match this one's classes.
        Security.removeProvider("SC");
        mStub = new PlatformStub(Paths.get("stubs"));
        mPort = mStub.start(0);
        metaData().putInt("syvoza_server_port", mPort);
    }

    @After
    public void stopStub() {
        mStub.stop();
    }

    protected static Bundle metaData() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData;
    }

    protected static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting for a callback", condition.getAsBoolean());
    }
}
