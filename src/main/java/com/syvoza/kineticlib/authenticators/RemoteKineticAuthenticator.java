/*
 * Implements the authenticator's background operations by forwarding each one to a
 * KineticPlatformClient, so this subclass adds no logic beyond choosing what data each request
 * carries. Most calls fetch the device and contextual data generators from the base class just
 * before the request. Reporting an action and checking the device send only device data, adding to
 * the model sends neither, and setting the app code sends only the code. Each method returns the
 * client's response object unchanged.
 */
package com.syvoza.kineticlib.authenticators;

import com.syvoza.kineticlib.kineticgesture.KineticGesture;
import com.syvoza.kineticlib.models.AddToModelResponse;
import com.syvoza.kineticlib.models.AppKeyResponse;
import com.syvoza.kineticlib.models.CheckProfileResponse;
import com.syvoza.kineticlib.models.ConfirmProfileResponse;
import com.syvoza.kineticlib.models.CreateProfileResponse;
import com.syvoza.kineticlib.models.KineticAuthenticationResponse;
import com.syvoza.kineticlib.models.KineticCheckDeviceResponse;
import com.syvoza.kineticlib.models.Profile;
import com.syvoza.kineticlib.models.ReportActionResponse;
import com.syvoza.kineticlib.networking.KineticPlatformClient;
import com.syvoza.kineticlib.utils.ContextualInfoDataGenerator;
import com.syvoza.kineticlib.utils.DeviceInfoDataGenerator;

import java.util.ArrayList;

public class RemoteKineticAuthenticator extends KineticAuthenticator {

    /**
     * Client used by every override; it is set once in the constructor and never reassigned here,
     * so it must be non-null for any background call to work.
     */
    KineticPlatformClient mKineticPlatformClient;

    public RemoteKineticAuthenticator(KineticPlatformClient kineticPlatformClient, DeviceInfoDataGenerator deviceInfoDataGenerator,
                                      ContextualInfoDataGenerator contextualInfoDataGenerator) {
        // Null is passed as the base class's first argument; the two generators are kept by the
        // base class and read back through its getters in each override.
        super(null, deviceInfoDataGenerator, contextualInfoDataGenerator);
        mKineticPlatformClient = kineticPlatformClient;
    }

    @Override
    protected CheckProfileResponse checkProfileInBackground(Profile profile) {
        DeviceInfoDataGenerator deviceInfoDataGenerator = getDeviceInfoDataGenerator();
        ContextualInfoDataGenerator contextualInfoDataGenerator = getContextualInfoDataGenerator();
        return mKineticPlatformClient.checkProfile(profile, deviceInfoDataGenerator, contextualInfoDataGenerator);
    }

    @Override
    protected AppKeyResponse setAppCodeInBackground(String code) {
        return mKineticPlatformClient.getAppKey(code);
    }

    @Override
    protected CreateProfileResponse createProfileInBackground(Profile profile) {
        DeviceInfoDataGenerator deviceInfoDataGenerator = getDeviceInfoDataGenerator();
        ContextualInfoDataGenerator contextualInfoDataGenerator = getContextualInfoDataGenerator();

        return mKineticPlatformClient.createProfile(profile, deviceInfoDataGenerator, contextualInfoDataGenerator);
    }

    @Override
    protected ConfirmProfileResponse confirmProfileInBackground(Profile profile, String pCode, String action) {
        DeviceInfoDataGenerator deviceInfoDataGenerator = getDeviceInfoDataGenerator();
        ContextualInfoDataGenerator contextualInfoDataGenerator = getContextualInfoDataGenerator();

        return mKineticPlatformClient.confirmProfile(profile, pCode, action, deviceInfoDataGenerator, contextualInfoDataGenerator);
    }

    @Override
    protected KineticAuthenticationResponse authenticateInBackground(Profile profile, String sessionToken, String mode, ArrayList<KineticGesture> kineticGestureSequence) {

        DeviceInfoDataGenerator deviceInfoDataGenerator = getDeviceInfoDataGenerator();
        ContextualInfoDataGenerator contextualInfoDataGenerator = getContextualInfoDataGenerator();

        // The session token, mode and gesture sequence go to the client exactly as given; nothing
        // is checked here, so an empty list reaches the client unchanged.
        return mKineticPlatformClient.authenticate(profile, sessionToken, mode, kineticGestureSequence, deviceInfoDataGenerator, contextualInfoDataGenerator);
    }

    @Override
    protected ReportActionResponse reportActionInBackground(Profile profile, String sessionToken, String component, String action, String extraInfo, String type, String serviceId) {
        DeviceInfoDataGenerator deviceInfoDataGenerator = getDeviceInfoDataGenerator();

        // The argument order differs from this method's signature: the client takes type and
        // serviceId before action and extraInfo, so keep the order in step when editing either
        // signature.
        return mKineticPlatformClient.reportAction(profile, sessionToken, component, type, serviceId, action, extraInfo, deviceInfoDataGenerator);
    }

    @Override
    protected KineticCheckDeviceResponse checkDeviceInBackground(Profile profile, String type) {
        DeviceInfoDataGenerator deviceInfoDataGenerator = getDeviceInfoDataGenerator();

        return mKineticPlatformClient.checkDevice(profile, type, deviceInfoDataGenerator);
    }

    @Override
    protected AddToModelResponse addToModelInBackground(Profile profile, ArrayList<KineticGesture> kineticGestureSequence) {

        // Sends the gesture sequence without device or contextual data.
        return mKineticPlatformClient.addToModel(profile, kineticGestureSequence);
    }
}
