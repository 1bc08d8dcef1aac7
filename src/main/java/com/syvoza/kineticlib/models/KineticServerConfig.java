/*
 * Holds the settings for connecting to the API server, plus a map of custom HTTP headers to send
 * with requests. Every constructor ends in the five-argument one, which stores protocol, host,
 * port and the deflation flag, sets the default relative path and creates an empty header map.
 * When a Context is given, it also reads a manifest meta-data flag and fills the package-id header
 * with either the app's own package name or SDK_PACKAGE_ID. Setters may change any value later,
 * and getApiAbsolutePath rebuilds the address from the current values on every call.
 */
package com.syvoza.kineticlib.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;

/**
 * This model contains the required data to establish connection with the Kinetic API server
 * There are certain custom HTTP headers required to be added with every request, you can setup these headers.
 */
public class KineticServerConfig {

    private String mProtocol;
    private String mHostName;
    private int mPort;
    /**
     * Encryption starts off and changes only through setEncryptionOn. Deflation is overwritten by
     * every constructor, and the short constructors pass true.
     */
    private boolean mEncryptionOn = false;
    private boolean mDeflation = true;

    /**
     * Names of manifest meta-data keys. Of these, only SYVOZA_APP_SDK_PACKAGE_ID is read in this
     * class.
     */
    String SYVOZA_APP_KEY = "syvoza_app_key";
    String SYVOZA_APP_SECRET = "syvoza_app_secret";
    String SYVOZA_APP_ENCRYPTION = "syvoza_app_encryption";
    String SYVOZA_APP_SDK_PACKAGE_ID = "syvoza_use_sdk_package_id";
    final String SDK_PACKAGE_ID = "com.syvoza.ZBank";

    private String mApiRelativePath;
    private HashMap<String,String> mCustomHeaders;

    public static final String  DEFAULT_RELATIVE_API_PATH = "/api/mobile";
    public static final String  KEY_CUSTOM_HEADER_APP_KEY = "kinetic-app-key";
    public static final String  KEY_CUSTOM_HEADER_APP_SECRET = "kinetic-app-secret";
    public static final String  KEY_CUSTOM_HEADER_PACKAGE_ID = "kinetic-package-id";
    /**
     * Set only by readUseDefaultPackageID, which the constructor runs before it chooses the
     * package-id header value.
     */
    private boolean mUseDefaultPackageId = false;

    /**
     * Passes no Context, so no manifest flag is read and the package-id header stays unset until
     * setCustomHeaderPackageId is called.
     */
    public KineticServerConfig(String protocol, String hostName, int port) {
        this(protocol, hostName, port, true, null);
    }

    public KineticServerConfig(String protocol, String hostName, int port, boolean dataDeflation) {
        this(protocol, hostName, port, dataDeflation, null);
    }

    public KineticServerConfig(String protocol, String hostName, int port, Context context) {
        this(protocol, hostName, port, true, context);
    }

    public KineticServerConfig(String protocol, String hostName, int port, boolean dataDeflation, Context context){
        mProtocol = protocol;
        mHostName = hostName;
        mPort = port;
        mDeflation = dataDeflation;
        mApiRelativePath = DEFAULT_RELATIVE_API_PATH;
        mCustomHeaders = new HashMap<>();
        // Without a Context the header map stays empty. The flag must be read before the package
        // name is picked, because it decides between the app's package name and SDK_PACKAGE_ID.
        if (context != null) {
            readUseDefaultPackageID(context);
            String packageName = context.getPackageName();
            if (mUseDefaultPackageId) packageName = SDK_PACKAGE_ID;
            setCustomHeaderPackageId(packageName);
        }
    }

    public String getProtocol() {
        return mProtocol;
    }

    public void setProtocol(String protocol) {
        this.mProtocol = protocol;
    }

    public String getHostName() {
        return mHostName;
    }

    public void setHostName(String hostName) {
        this.mHostName = hostName;
    }

    public int getPort() {
        return mPort;
    }

    public boolean getDeflation() {
        return mDeflation;
    }

    public void setPort(int port) {
        this.mPort = port;
    }

    public String getApiRelativePath() {
        return mApiRelativePath;
    }

    public void setApiRelativePath(String apiRelativePath) {
        this.mApiRelativePath = apiRelativePath;
    }

    /**
     * Joins the values as protocol, "://", host, ":", port and then the relative path. The port is
     * always written, and a relative path changed through setApiRelativePath takes effect on the
     * next call.
     */
    public String getApiAbsolutePath(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mProtocol);
        stringBuilder.append("://");
        stringBuilder.append(mHostName);
        stringBuilder.append(":");
        stringBuilder.append(mPort);
        stringBuilder.append(mApiRelativePath);
        return stringBuilder.toString();
    }

    /**
     * Reads the boolean flag from the app's manifest meta-data and uses false when the key is
     * absent. If the app has no meta-data bundle at all, the bundle is null. The resulting
     * NullPointerException is turned into a RuntimeException, so passing a Context requires at
     * least one meta-data entry. A package that cannot be found is also rethrown as a
     * RuntimeException.
     */
    private void readUseDefaultPackageID(Context context) {
        try {
            final PackageManager pm = context.getPackageManager();
            ApplicationInfo ai;
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            mUseDefaultPackageId = bundle.getBoolean(SYVOZA_APP_SDK_PACKAGE_ID, false);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Unable to find app key/app secret or encryption.Please define both in AndroidManifest file");
        } catch (NullPointerException e) {
            throw new RuntimeException("Unable to find meta data for kinetic lib.Please add meta data in AndroidManifest file");
        }
    }

    /**
     * Returns the field itself, so the caller sees later setter changes and can add headers of its
     * own to the same map.
     */
    public HashMap<String, String> getCustomHeaders() {
        return mCustomHeaders;
    }

    /**
     * Each header getter returns null until its setter has been called. Each setter replaces any
     * earlier value stored under the same header name.
     */
    public String getCustomHeaderAppKey() {
        return mCustomHeaders.get(KEY_CUSTOM_HEADER_APP_KEY);
    }
    public void setCustomHeaderAppKey(String appKey) {
        mCustomHeaders.put(KEY_CUSTOM_HEADER_APP_KEY, appKey);
    }

    public String getCustomHeaderAppSecret() {
        return mCustomHeaders.get(KEY_CUSTOM_HEADER_APP_SECRET);
    }
    public void setCustomHeaderAppSecret(String appSecret) {
        mCustomHeaders.put(KEY_CUSTOM_HEADER_APP_SECRET, appSecret);
    }

    public String getCustomHeaderPackageId() {
        return mCustomHeaders.get(KEY_CUSTOM_HEADER_PACKAGE_ID);
    }
    public void setCustomHeaderPackageId(String packageId) { mCustomHeaders.put(KEY_CUSTOM_HEADER_PACKAGE_ID, packageId); }

    public void setEncryptionOn(boolean value) {
        mEncryptionOn = value;
    }

    public boolean getmEncryptionOn() {
        return mEncryptionOn;
    }
}
