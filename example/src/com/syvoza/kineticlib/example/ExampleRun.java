/*
 * Host-side driver that replays a user on ExampleActivity under Robolectric and saves the
 * transcript. It waits for the profile line before touching anything, because the activity
 * attaches its authenticators only after the profile succeeds. It then plays one swipe across the
 * swipe area and a down/up tap on each of the three login views. Once the device check, report and
 * tap results have all appeared, it tears the activity down and writes the TextView text to a
 * file.
 */
package com.syvoza.kineticlib.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Host side of the example (run by example/run, not a test): launches ExampleActivity under
 * Robolectric, plays a user's swipe and taps on its views, waits for the answers and writes what
 * its TextView shows to target/example-results.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws IOException {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        TextView results = activity.findViewById(R.id.results);
        // "set" appears only in the profile success line, so no gesture is played before the
        // authenticators exist.
        waitFor(results, "set");

        View area = activity.findViewById(R.id.swipe_area);
        float y = area.getHeight() / 2f;
        // Seven events: DOWN at i=0, UP at i=6 and MOVE in between, with x running from 10 to
        // width-10; on a 300-wide view x goes 10, 56.7, 103.3, 150, 196.7, 243.3, 290.
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(area, action, 10 + (area.getWidth() - 20) * i / 6f, y);
        }
        // The user field, password field and button are tapped in that order, so the FINISH tap on
        // the button comes last and closes the sequence.
        for (int id : new int[]{R.id.user_field, R.id.password_field, R.id.login_button}) {
            View view = activity.findViewById(id);
            touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
            touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        }
        // "report" can only appear after a swipe success has led to an action report.
        waitFor(results, "device check", "report", "taps");
        // The controller pauses the activity before destroying it, so onPause reaches the SDK
        // before the file is written.
        controller.pause().stop().destroy();
        Files.write(Paths.get("target", "example-results.txt"), results.getText().toString().getBytes("UTF-8"));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled right after dispatch because nothing keeps it.
        event.recycle();
    }

    /**
     * Polls for up to 30 seconds and returns quietly on timeout, so a word that never arrived
     * shows only by its absence from the written file.
     */
    private static void waitFor(TextView results, String... words) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            String text = results.getText().toString();
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                return;
            }
            // Idling the main looper runs posted callbacks, which is how results reach the
            // TextView under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
    }
}
