/*
 * Demo screen that drives the Kinetic API in a fixed order. It sets a profile first, and only when
 * that succeeds does it attach the swipe and tap authenticators and run a device check. Every
 * callback passes its outcome to show, which logs it and appends it to the results TextView, so
 * the screen reads as a running transcript. A swipe success triggers an action report, which
 * refers to that swipe's authentication. The activity's resume and pause are forwarded to the same
 * Kinetic instance.
 */
package com.syvoza.kineticlib.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.syvoza.kineticlib.API.Kinetic;
import com.syvoza.kineticlib.API.KineticFactory;

/**
 * The SDK's example: a login screen that sets a profile, authenticates a swipe on one view and a
 * tap sequence on two fields and a button, checks the device, reports an action after a swipe
 * success, and shows each result in a TextView.
 */
public class ExampleActivity extends Activity {

    private static final String TAG = "ExampleActivity";
    private Kinetic mKinetic;
    private TextView mResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example);
        mResults = findViewById(R.id.results);
        // Obtained once per creation; every later call in this class goes through this one
        // instance.
        mKinetic = KineticFactory.getKinetic(this);
        mKinetic.setProfile("demo", "demo-user",
                response -> {
                    show("profile " + response.getProfileCode() + " set");
                    // Attaching inside the profile success callback means the views stay unbound
                    // if setting the profile fails.
                    attachAuthenticators();
                    // The failure callback may receive null, which is shown as "no profile" rather
                    // than read for an HTTP code.
                    mKinetic.checkDevice(
                            check -> show("device check: status " + check.getStatus() + ", score "
                                    + check.getScore() + ", refId " + check.getRefID()),
                            check -> show("device check failed: " + (check == null ? "no profile" : check.getHTTPResponseCode())));
                },
                response -> show("profile failed: HTTP " + response.getHTTPResponseCode() + " " + response.getErrorMessage()));
    }

    private void attachAuthenticators() {
        mKinetic.attachSwipeAuthenticator(findViewById(R.id.swipe_area),
                response -> {
                    show("swipe: " + describe(response));
                    // Sent from the swipe success callback, so the report follows the
                    // authentication that just succeeded.
                    mKinetic.reportActionForAuth("login", "allow", "swipe accepted",
                            report -> show("report: status " + report.getStatus() + ", " + report.getResult()),
                            report -> show("report failed: HTTP " + report.getHTTPResponseCode()));
                },
                response -> show("swipe failed: " + describe(response)));
        // The user and password fields only add taps to the "login" sequence and get no handlers;
        // the FINISH control on the button closes it and is the only one given result callbacks.
        mKinetic.attachTapAuthenticator(findViewById(R.id.user_field), "login", "user",
                Kinetic.ControlType.DEFAULT, null, null, null, null, null, null);
        mKinetic.attachTapAuthenticator(findViewById(R.id.password_field), "login", "password",
                Kinetic.ControlType.DEFAULT, null, null, null, null, null, null);
        mKinetic.attachTapAuthenticator(findViewById(R.id.login_button), "login", "login",
                Kinetic.ControlType.FINISH, "demo-login", null,
                response -> show("taps: " + describe(response)),
                response -> show("taps failed: " + describe(response)), null, null);
    }

    /**
     * Non-200 answers are shown by code and error message instead of status and score, e.g. a 500
     * prints "HTTP 500 " followed by the message.
     */
    private static String describe(Kinetic.AuthenticationResponse response) {
        if (response.getHTTPResponseCode() != 200) {
            return "HTTP " + response.getHTTPResponseCode() + " " + response.getErrorMessage();
        }
        return "status " + response.getStatus() + ", score " + response.getScore() + ", refId " + response.getRefID();
    }

    /**
     * Each line also goes to the log under TAG, so results can be read without the screen.
     */
    private void show(String line) {
        android.util.Log.i(TAG, line);
        mResults.append(line + "\n");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mKinetic.onResume();
    }

    @Override
    protected void onPause() {
        // The SDK is paused before the activity's own onPause, the reverse of the order used in
        // onResume.
        mKinetic.onPause();
        super.onPause();
    }
}
