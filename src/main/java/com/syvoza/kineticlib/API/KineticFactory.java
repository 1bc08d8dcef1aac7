package com.syvoza.kineticlib.API;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.syvoza.kineticlib.authenticators.KineticAuthenticator;
import com.syvoza.kineticlib.authenticators.RemoteKineticAuthenticator;
import com.syvoza.kineticlib.models.KineticServerConfig;
import com.syvoza.kineticlib.networking.KineticPlatformClient;
import com.syvoza.kineticlib.security.DataEncryptor;
import com.syvoza.kineticlib.security.ECDHKeyPairGenerator;
import com.syvoza.kineticlib.sensors.KineticSensorManager;
import com.syvoza.kineticlib.touch.OnKineticTouchListener;
import com.syvoza.kineticlib.utils.DeviceInfoDataGenerator;

import java.lang.reflect.Constructor;

/**
 * Kinetic object factory.
 */
public class KineticFactory {

    /**
     * Sensor types passed to every default KineticSensorManager. Several of them, such as ambient
     * temperature, relative humidity and the uncalibrated sensors, are absent on many devices.
     */
    private static int[] mDefaultSensorTypeList = new int[]{Sensor.TYPE_ACCELEROMETER,
            Sensor.TYPE_AMBIENT_TEMPERATURE,
            Sensor.TYPE_GAME_ROTATION_VECTOR,
            Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR,
            Sensor.TYPE_GRAVITY,
            Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_GYROSCOPE_UNCALIBRATED,
            Sensor.TYPE_LIGHT,
            Sensor.TYPE_LINEAR_ACCELERATION,
            Sensor.TYPE_MAGNETIC_FIELD,
            Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED,
            Sensor.TYPE_PROXIMITY,
            Sensor.TYPE_RELATIVE_HUMIDITY,
            Sensor.TYPE_ROTATION_VECTOR,
            Sensor.TYPE_STEP_COUNTER
    };


    // default parameters for server URI
    private static final String SYVOZA_APP_CUSTOM_SERVER_URL = "syvoza_server_url";

    /**
     * Meta-data key read from the application's manifest entry, next to the URL and protocol keys.
     */
    private static final String SYVOZA_APP_CUSTOM_SERVER_PORT = "syvoza_server_port";

    private static final String SYVOZA_APP_CUSTOM_SERVER_PROTOCOL = "syvoza_server_protocol";

    /**
     * Fallback host. readServerURI repeats the same literal as its getString default, so the two
     * must change together.
     */
    private static String mCustomServerURL = "api2.platform.example";

    /**
     * Fallback port, repeated as the getInt default in readServerURI.
     */
    private static int mCustomServerPort = 4000;

    private static String mCustomServerProtocol = "https";

    /**
     * Private constructor; the class offers only static factory methods.
     */
    private KineticFactory() {

    }

    /**
     * Factory API to get Kinetic object without a context
     *
     * @return a Kinetic object without context initialized
     */
    public static Kinetic getKinetic() {
        // Passes a null Context to KineticImp.getInstance.
        return KineticImp.getInstance(null);
    }

    /**
     * Factory API to get Kinetic object with given context
     *
     * @param cxt initialize the context of Kinetic object
     * @return a Kinetic object with given context initialized
     */
    public static Kinetic getKinetic(Context cxt) {
        return KineticImp.getInstance(cxt);
    }

    public static Kinetic resetKinetic(Context cxt) {
        return KineticImp.resetInstance(cxt);
    }

    public static Kinetic getKineticInstance(Context cxt) {
        return KineticImp.getTempInstance(cxt);
    }


    /**
     * API to factory create basic touch listener
     *
     * @param classRef    basic touch listener class
     * @param sensorManager sensor manager instance
     * @param <T>           basic touch listener type
     * @return corresponding type of touch listener instance
     */
    public static <T extends OnKineticTouchListener> T createBasicOnKineticTouchListener(Class<T> classRef, KineticSensorManager sensorManager) {

        // Delegates with an empty control ID.
        return createBasicOnKineticTouchListener(classRef, sensorManager, "");
    }

    /**
     * API to factory create basic touch listener
     *
     * @param classRef       basic touch listener class
     * @param sensorManager  sensor manager instance
     * @param controlId    control ID
     * @param <T>            basic touch listener type
     * @return corresponding type of touch listener instance, or null on failure
     */
    public static <T extends OnKineticTouchListener> T createBasicOnKineticTouchListener(Class<T> classRef, KineticSensorManager sensorManager, String controlId) {

        try {

            // Reflection requires classRef to declare a (KineticSensorManager, String) constructor
            // in that order. A missing or inaccessible one throws, and the catch below turns that
            // into null.
            Constructor<T> ctor = classRef.getDeclaredConstructor(KineticSensorManager.class,String.class);
            T onKineticTouchListener =   ctor.newInstance(sensorManager,controlId);
            return onKineticTouchListener;
        } catch (Exception e) {
            // Every failure, including exceptions thrown inside the target constructor, is logged
            // and returns null, so callers must null-check.
            Log.e("KineticFactory", "createBasicOnKineticTouchListener error:" + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * API to factory create authenticator enabled touch listener
     *
     * @param classRef             autoAuthOnTouchListener class
     * @param authenticator        authenticator instance
     * @param sensorManager         sensor manager instance
     * @param authTxnId            authentication transaction ID
     * @param transRefId           transaction reference ID
     * @param approvalThreshold    mode passed to the listener
     * @param <T>                  autoAuthOnKineticTouchListener type
     * @return corresponding type of autoAuthOnKineticTouchListener instance
     */
    public static <T extends OnKineticTouchListener> T createAutoAuthOnKineticTouchListener(Class<T> classRef, KineticAuthenticator authenticator, KineticSensorManager sensorManager, String authTxnId, String transRefId, String approvalThreshold) {


        // The empty string fills the refMessage slot of the seven-argument overload.
        return createAutoAuthOnKineticTouchListener(classRef, authenticator, sensorManager,"", authTxnId, transRefId, approvalThreshold);
    }

    /**
     * API to factory create authenticator enabled touch listener
     *
     * @param classRef             autoAuthOnTouchListener class
     * @param authenticator        authenticator instance
     * @param sensorManager         sensor manager instance
     * @param refMessage           control ID
     * @param authTxnId            authentication transaction ID
     * @param transRefId           transaction reference ID
     * @param approvalThreshold    mode passed to the listener
     * @param <T>                  autoAuthOnKineticTouchListener type
     * @return corresponding type of autoAuthOnKineticTouchListener instance, or null on failure
     */
    public static <T extends OnKineticTouchListener> T createAutoAuthOnKineticTouchListener(Class<T> classRef, KineticAuthenticator authenticator, KineticSensorManager sensorManager, String refMessage, String authTxnId, String transRefId, String approvalThreshold) {

        try {
            // The target class needs a constructor with exactly these six parameter types in this
            // order; refMessage fills the first String.
            Constructor<T> ctor = classRef.getDeclaredConstructor(KineticAuthenticator.class, KineticSensorManager.class, String.class, String.class, String.class, String.class);
            T autoAuthOnKineticTouchListener = ctor.newInstance(authenticator, sensorManager, refMessage, authTxnId, transRefId, approvalThreshold);
            return autoAuthOnKineticTouchListener;
        } catch (Exception e) {
            Log.e("KineticFactory", "CreateAutoAuthOnKineticTouchListener error:" + e.getLocalizedMessage());
            return null;
        }
    }


    /**
     * API to factory create RemoteKineticAuthenticator with default dependence
     *
     * @param kineticPlatformClient kinetic client instance
     * @param context               android context
     * @return remote kinetic authenticator instance
     */
    public static RemoteKineticAuthenticator createDefaultRemoteKineticAuthenticator(Context context, KineticPlatformClient kineticPlatformClient) {
        DeviceInfoDataGenerator deviceDataGenerator = new DeviceInfoDataGenerator(context);

        RemoteKineticAuthenticator authenticator = new RemoteKineticAuthenticator(kineticPlatformClient, deviceDataGenerator, null);
        return authenticator;
    }


    /**
     * API to factory create KineticPlatformClient
     *
     * @param serverConfig kinetic server configuration
     * @return KineticPlatformClient client instance
     */
    public static KineticPlatformClient createDefaultKineticPlatformClient(KineticServerConfig serverConfig) {

        // Unlike the overload that takes a Context, this one always builds an ECDH-backed
        // DataEncryptor and never consults getmEncryptionOn.
        DataEncryptor encryptor = null;
        String customKeyfForEnc = serverConfig.getCustomHeaderAppSecret();
        encryptor = new DataEncryptor(new ECDHKeyPairGenerator(), customKeyfForEnc);

        KineticPlatformClient platformClient = new KineticPlatformClient(serverConfig, encryptor);
        return platformClient;
    }



    /**
     * API to factory create KineticPlatformClient
     *
     * @param serverConfig kinetic server configuration
     * @param cxt application context
     * @return KineticPlatformClient client instance
     */
    public static KineticPlatformClient createDefaultKineticPlatformClient(KineticServerConfig serverConfig, Context cxt) {

        DataEncryptor encryptor = null;
        // With encryption off, a no-argument DataEncryptor is still built, so the client always
        // receives a non-null encryptor.
        if (serverConfig.getmEncryptionOn()) {
            String customKeyfForEnc = serverConfig.getCustomHeaderAppSecret();

            encryptor = new DataEncryptor(new ECDHKeyPairGenerator(), customKeyfForEnc, cxt);
        } else {
            encryptor = new DataEncryptor();
        }

        KineticPlatformClient platformClient = new KineticPlatformClient(serverConfig, encryptor, cxt);
        return platformClient;
    }



    /**
     * API to factory create default server configuration
     *
     * @return Kinetic server configuration
     */
    @NonNull
    public static KineticServerConfig createDefaultServerConfig(Context cxt) {

        // Must run first: it refreshes the static host, port and protocol that the constructor
        // call below reads.
        readServerURI(cxt);
        return new KineticServerConfig(mCustomServerProtocol, mCustomServerURL, mCustomServerPort, cxt);
    }

    /**
     * API to factory create default sensor manager
     *
     * @return kinetic sensor manager instance
     */
    @NonNull
    public static KineticSensorManager createDefaultKineticSensorManager(SensorManager phoneSensorManager) {

        return new KineticSensorManager(phoneSensorManager, mDefaultSensorTypeList);
    }


    /**
     * read server URI and port number from application meta data
     */
    private static void readServerURI(Context cxt) {
        try {
            // GET_META_DATA is required; without it, ApplicationInfo.metaData is null.
            ApplicationInfo ai = cxt.getPackageManager().getApplicationInfo(cxt.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the manifest declares no meta-data at all. The NullPointerException that
            // follows is caught below.
            Bundle bundle = ai.metaData;
            mCustomServerURL = bundle.getString(SYVOZA_APP_CUSTOM_SERVER_URL, "api2.platform.example");
            // Bundle.getInt returns the 4000 fallback when the stored value is not an integer, for
            // example a port that Android keeps as a string.
            mCustomServerPort = bundle.getInt(SYVOZA_APP_CUSTOM_SERVER_PORT, 4000);
            mCustomServerProtocol = bundle.getString(SYVOZA_APP_CUSTOM_SERVER_PROTOCOL, "https");
        } catch (PackageManager.NameNotFoundException e) {
            // Wraps the checked exception in an unchecked one, so createDefaultServerConfig
            // declares no throws. In this case the static fields keep their previous values.
            throw new RuntimeException("Unable to find app key/app secret or encryption.Please define both in AndroidManifest file");

        } catch (NullPointerException npe) {

            throw new RuntimeException("Unable to find meta data for kinetic lib.Please add meta data in AndroidManifest file");

        }
    }
}
