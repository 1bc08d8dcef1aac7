/*
 * Sends JSON requests to a REST server for app-key lookup, profile check, creation and
 * confirmation, gesture scoring, action reports, device checks and model updates, and turns each
 * reply into a typed ServerResponse subclass. Every POST call builds a JSON body, then
 * preparePostRequest serializes it through preProcessRequest (which encrypts it when the config's
 * encryption flag is on) and may deflate it. getResponseBody reads the success or error stream and
 * decrypts it through preProcessResponse, and createServerResponse fills the result from the
 * status line and the parsed JSON. The server config and DataEncryptor are shared, mutable state:
 * getAppKey writes the app key, secret and encryption flag into the config, and the POST headers
 * and both encryption branches read them. Transport failures are never thrown to the caller; each
 * public method maps them to fixed codes (504 on timeout, 503 on other I/O errors, 520 on anything
 * else).
 */
package com.syvoza.kineticlib.networking;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.syvoza.kineticlib.kineticgesture.KineticGesture;
import com.syvoza.kineticlib.models.AddToModelResponse;
import com.syvoza.kineticlib.models.AppKeyResponse;
import com.syvoza.kineticlib.models.CheckProfileResponse;
import com.syvoza.kineticlib.models.ConfirmProfileResponse;
import com.syvoza.kineticlib.models.CreateProfileResponse;
import com.syvoza.kineticlib.models.DeviceInfo;
import com.syvoza.kineticlib.models.KineticAuthenticationResponse;
import com.syvoza.kineticlib.models.KineticCheckDeviceResponse;
import com.syvoza.kineticlib.models.KineticServerConfig;
import com.syvoza.kineticlib.models.Profile;
import com.syvoza.kineticlib.models.ReportActionResponse;
import com.syvoza.kineticlib.models.ServerResponse;
import com.syvoza.kineticlib.security.DataEncryptor;
import com.syvoza.kineticlib.utils.ContextualInfoDataGenerator;
import com.syvoza.kineticlib.utils.DeviceInfoDataGenerator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to handle the communication with kinetic servers.
 */
public class KineticPlatformClient {
    private static final int RESPONSE_TYPE_CREATE_PROFILE = 1;
    private static final int RESPONSE_TYPE_AUTHENTICATE = 2;
    private static final int RESPONSE_TYPE_REPORT_ACTION = 3;
    private static final int RESPONSE_TYPE_CHECK_DEVICE = 4;
    /**
     * Timeout in seconds; it is multiplied by 1000 for both the connect and read limits, giving
     * 30000 ms each, and exceeding either raises SocketTimeoutException, which every public method
     * maps to 504.
     */
    private static final int GATEWAY_TIMEOUT = 30;
    /**
     * Pattern for the "dts" field: four-digit year, month and day, then 24-hour hour, minute and
     * second, formatted in the device's default time zone; when encryption is on, the same string
     * also becomes the timestamp passed to the encryptor.
     */
    private static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Supplies the base API path, the custom header values, the deflation flag and the encryption
     * flag; getAppKey writes back into it, so those changes reach every later request from this
     * client.
     */
    private KineticServerConfig mKineticServerConfig;
    /**
     * Generates the per-request key pair for the profile calls, encrypts request bodies, decrypts
     * response bodies and persists keys through saveEncryptionKeys.
     */
    private DataEncryptor mDataEncryptor;

    /**
     * Construct a KineticPlatformClient using default provided server config and DataEncryptor objects.
     *
     * @param kineticServerConfig The server config for this client to use
     * @param dataEncryptor       The DataEncryptor that will deal with encryption of the comms with the server
     */
    public KineticPlatformClient(KineticServerConfig kineticServerConfig, DataEncryptor dataEncryptor) {
        // The caller's own objects are stored, so updates that getAppKey makes to the config are
        // visible wherever that config is shared.
        mKineticServerConfig = kineticServerConfig;
        mDataEncryptor = dataEncryptor;
    }

    /**
     * Construct a KineticPlatformClient using provided server config and DataEncryptor objects.
     *
     * @param kineticServerConfig The server config for this client to use
     * @param dataEncryptor       The DataEncryptor that will deal with encryption of the comms with the server
     * @param context             Application context (currently unused)
     */
    public KineticPlatformClient(KineticServerConfig kineticServerConfig, DataEncryptor dataEncryptor, Context context) {
        mKineticServerConfig = kineticServerConfig;
        mDataEncryptor = dataEncryptor;
    }

    /**
     * Method to parse out the fields included in a server response so that
     * logging of headers can be performed.
     *
     * @param con The HttpURLConnection created.
     * @return The header fields array.
     */
    private String[] LogHeaders(HttpURLConnection con) {
        // Header values are collected without their keys, in the order the connection reports
        // them.
        List<String> values = new ArrayList<>();
        // With HttpURLConnection the entry at index 0 can be the status line, whose key is null;
        // in that case the walk starts at index 1, so the null key does not end the loop early.
        int idx = con.getHeaderFieldKey(0) == null ? 1 : 0;
        while (true) {
            String key = con.getHeaderFieldKey(idx);
            // A null key marks the end of the header list.
            if (key == null) {
                break;
            }
            con.getHeaderField(idx);
            values.add(con.getHeaderField(idx));
            idx++;
        }
        return values.toArray(new String[values.size()]);
    }

    /**
     * Method to handle the getAppKey method with the Kinetic REST endpoint.
     *
     * @param code The app wide identifier.
     * @return The processed response as an AppKeyResponse object.
     */
    public AppKeyResponse getAppKey(String code) {
        // Starts empty so that createServerResponse still has an object to read when there is no
        // stream or the body is not valid JSON; the missing "statusCode" then makes it fall back
        // to the HTTP status.
        JSONObject responseBody = new JSONObject();
        // Default result returned as-is, with a synthetic code, if an exception is thrown before
        // createServerResponse replaces it.
        AppKeyResponse appKeyResponse = new AppKeyResponse();
        appKeyResponse.setSuccess(Boolean.FALSE);
        HttpURLConnection httpURLConnection;
        URL url;
        try {
            // The code is URL-encoded as UTF-8, so for example "a b" is sent as "icode=a+b".
            String query = String.format("icode=%s", URLEncoder.encode(code, "utf-8"));
            // A plain GET with no custom headers and no body, so the encryption and deflation
            // steps used by the POST calls do not apply here.
            url = new URL(mKineticServerConfig.getApiAbsolutePath() + "/applications/keys?" + query);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(GATEWAY_TIMEOUT * 1000);
            httpURLConnection.setReadTimeout(GATEWAY_TIMEOUT * 1000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            InputStream inputStream;
            String responseBodyString = "";
            try {
                // getInputStream throws for 4xx and 5xx statuses; the error stream then carries
                // the server's body, so error JSON is parsed the same way as a success body.
                inputStream = httpURLConnection.getInputStream();
            } catch (IOException e) {
                inputStream = httpURLConnection.getErrorStream();
            }
            if (inputStream != null) {
                // Unlike getResponseBody, this path never calls preProcessResponse, so the reply
                // is always parsed as plain JSON.
                responseBodyString = readInputStream(inputStream);
                try {
                    responseBody = new JSONObject(responseBodyString);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            appKeyResponse = createServerResponse(AppKeyResponse.class,
                    httpURLConnection, responseBody);
            // getResponseCode returns -1 when the reply has no valid status line; any code below
            // 200 is rewritten as 500 with "Unknown error".
            if (appKeyResponse == null || (appKeyResponse != null && appKeyResponse.getHTTPResponseCode() < HttpURLConnection.HTTP_OK)) {
                appKeyResponse.setHTTPResponseCode(500);
                appKeyResponse.setHTTPResponseMessage("Unknown error");
            }
            httpURLConnection.disconnect();
            // The key pair is reset only on this normal path; when an exception jumps to the catch
            // blocks, the reset is skipped.
            mDataEncryptor.resetKeyPair();
        } catch (SocketTimeoutException e) {
            appKeyResponse.setHTTPResponseCode(504);
            appKeyResponse.setHTTPResponseMessage("Gateway Timeout");
        } catch (IOException e) {
            appKeyResponse.setHTTPResponseCode(503);
            appKeyResponse.setHTTPResponseMessage("Service Unavailable");
        } catch (Exception e) {
            appKeyResponse.setHTTPResponseCode(520);
            appKeyResponse.setHTTPResponseMessage("SDK Unknown error");
        }
        // Runs after both success and failure; the key and secret in the config are replaced only
        // when the response carries a non-empty value, so a failed call keeps the earlier header
        // values.
        if (!TextUtils.isEmpty(appKeyResponse.getAppKey())) {
            mKineticServerConfig.setCustomHeaderAppKey(appKeyResponse.getAppKey());
        }
        if (!TextUtils.isEmpty(appKeyResponse.getAppSecret())) {
            mKineticServerConfig.setCustomHeaderAppSecret(appKeyResponse.getAppSecret());
        }
        // The encryption flag is always overwritten from this response, including a failed one,
        // and preProcessRequest and preProcessResponse check it on every later call.
        mKineticServerConfig.setEncryptionOn(appKeyResponse.getEncryption());
        return appKeyResponse;
    }

    /**
     * Method to handle the checkProfile method with the Kinetic REST endpoint.
     *
     * @param profile                  The profile to be checked.
     * @param deviceInfoDataGenerator  Object to provide device specific data.
     * @param contextualInfoDataGenerator Object to provide current contextual data.
     * @return The processed response as a CheckProfileResponse object.
     */
    public CheckProfileResponse checkProfile(Profile profile, DeviceInfoDataGenerator deviceInfoDataGenerator,
                                             ContextualInfoDataGenerator contextualInfoDataGenerator) {
        // The JSON fields are filled in order; a JSONException is swallowed below, so the body is
        // sent with whatever fields were added before the failure.
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("uCode", profile.getUCode());
            requestBody.put("name", profile.getName());
            JSONObject versionObject = new JSONObject();
            // "version" is always an empty string here; only "parentVersion" comes from the
            // generator.
            versionObject.put("version", "");
            // This endpoint uses the keys "versionInfo" and "deviceInfo", where createProfile and
            // confirmProfile use "appVer" and "device".
            versionObject.put("parentVersion", deviceInfoDataGenerator.getVersionInfo());
            requestBody.put("versionInfo", versionObject);

            DeviceInfo deviceInfo = deviceInfoDataGenerator.generateDeviceInfoData();

            // The device block is left out entirely when the generator returns null.
            if (deviceInfo != null) {
                requestBody.put("deviceInfo", deviceInfo.toJSON());
            }

            // A new formatter is created on every call, so no formatter state is shared between
            // threads calling this client.
            SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
            String time = sdf.format(new Date(System.currentTimeMillis()));
            requestBody.put("dts", time);

            // Keys must be generated before the public key is read, so that "dk" carries the key
            // made for this request; preProcessRequest later copies "dk" unencrypted into the
            // outer envelope.
            mDataEncryptor.generateEncryptionKeys();
            requestBody.put("dk", mDataEncryptor.getCurrentPublicKeybase64());

        } catch (JSONException e) { }

        URL url;
        HttpURLConnection httpURLConnection;
        // Default failure result, returned unchanged if building the URL or the connection throws.
        CheckProfileResponse checkProfileResponse = new CheckProfileResponse();
        checkProfileResponse.setSuccess(Boolean.FALSE);

        try {
            url = new URL(mKineticServerConfig.getApiAbsolutePath() + "/profiles/check");
            // The body is serialized, optionally encrypted and deflated, and written before this
            // returns, so the request is already sent when the response is read.
            httpURLConnection = preparePostRequest(url, requestBody, profile);
            // Reading the body also decrypts it when encryption is on, using this profile's codes.
            JSONObject responseBody = getResponseBody(httpURLConnection, profile);

            checkProfileResponse = createServerResponse(CheckProfileResponse.class,
                    httpURLConnection, responseBody);

            if (checkProfileResponse == null || (checkProfileResponse != null && checkProfileResponse.getHTTPResponseCode() < HttpURLConnection.HTTP_OK)) {
                checkProfileResponse.setHTTPResponseCode(500);
                checkProfileResponse.setHTTPResponseMessage("Unknown error");
            }
            httpURLConnection.disconnect();
            // checkProfile resets the key pair after a completed round trip; createProfile and
            // confirmProfile do not, so the pair generated there is left in place.
            mDataEncryptor.resetKeyPair();
        } catch (SocketTimeoutException e) {
            checkProfileResponse.setHTTPResponseCode(504);
            checkProfileResponse.setHTTPResponseMessage("Gateway Timeout");
        } catch (IOException e) {
            checkProfileResponse.setHTTPResponseCode(503);
            checkProfileResponse.setHTTPResponseMessage("Service Unavailable");
        } catch (Exception e) {
            checkProfileResponse.setHTTPResponseCode(520);
            checkProfileResponse.setHTTPResponseMessage("SDK Unknown error");
        }
        return checkProfileResponse;
    }

    /**
     * Method to handle the createProfile method with the Kinetic REST endpoint.
     *
     * @param profile                  The profile to be created.
     * @param deviceInfoDataGenerator  Object to provide device specific data.
     * @param contextualInfoDataGenerator Object to provide current contextual data.
     * @return The processed response as a CreateProfileResponse object.
     */
    public CreateProfileResponse createProfile(Profile profile, DeviceInfoDataGenerator deviceInfoDataGenerator,
                                               ContextualInfoDataGenerator contextualInfoDataGenerator) {
        JSONObject requestBody = new JSONObject();
        try {
            // Sends "status" as well as name and uCode; the profile code is not used because this
            // call creates the profile.
            requestBody.put("name", profile.getName());
            requestBody.put("status", profile.getStatus());
            requestBody.put("uCode", profile.getUCode());
            JSONObject versionObject = new JSONObject();
            versionObject.put("version", "");
            versionObject.put("parentVersion", deviceInfoDataGenerator.getVersionInfo());
            requestBody.put("appVer", versionObject);

            DeviceInfo deviceInfo = deviceInfoDataGenerator.generateDeviceInfoData();
            if (deviceInfo != null) {
                requestBody.put("device", deviceInfo.toJSON());
            }

            SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
            String time = sdf.format(new Date(System.currentTimeMillis()));
            requestBody.put("dts", time);

            // Same order rule as in checkProfile: generate first, then read the new public key
            // into "dk".
            mDataEncryptor.generateEncryptionKeys();
            requestBody.put("dk", mDataEncryptor.getCurrentPublicKeybase64());

        } catch (JSONException e) { }

        URL url;
        HttpURLConnection httpURLConnection;

        CreateProfileResponse createProfileResponse = new CreateProfileResponse();
        createProfileResponse.setSuccess(Boolean.FALSE);
        try {
            // Posted to the collection path with no profile code and no query string.
            url = new URL(mKineticServerConfig.getApiAbsolutePath() + "/profiles");
            httpURLConnection = preparePostRequest(url, requestBody, profile);
            JSONObject responseBody = getResponseBody(httpURLConnection, profile);

            createProfileResponse = createServerResponse(CreateProfileResponse.class,
                    httpURLConnection, responseBody);

            if (createProfileResponse == null || (createProfileResponse != null && createProfileResponse.getHTTPResponseCode() < HttpURLConnection.HTTP_OK)) {
                createProfileResponse.setHTTPResponseCode(500);
                createProfileResponse.setHTTPResponseMessage("Unknown error");
            }
            // No key reset here, unlike checkProfile and getAppKey.
            httpURLConnection.disconnect();
        } catch (SocketTimeoutException e) {
            createProfileResponse.setHTTPResponseCode(504);
            createProfileResponse.setHTTPResponseMessage("Gateway Timeout");
        } catch (IOException e) {
            createProfileResponse.setHTTPResponseCode(503);
            createProfileResponse.setHTTPResponseMessage("Service Unavailable");
        } catch (Exception e) {
            createProfileResponse.setHTTPResponseCode(520);
            createProfileResponse.setHTTPResponseMessage("SDK Unknown error");
        }
        return createProfileResponse;
    }

    /**
     * Method to handle the confirmProfile method with the Kinetic REST endpoint.
     *
     * @param profile                  The new profile to be confirmed.
     * @param pCode                    Code sent as the pcode query parameter.
     * @param action                   Action to be reported with the confirmation.
     * @param deviceInfoDataGenerator  Object to provide device specific data.
     * @param contextualInfoDataGenerator Object to provide current contextual data.
     * @return The processed response as a ConfirmProfileResponse object.
     */
    public ConfirmProfileResponse confirmProfile(Profile profile, String pCode, String action,
                                                 DeviceInfoDataGenerator deviceInfoDataGenerator,
                                                 ContextualInfoDataGenerator contextualInfoDataGenerator) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("name", profile.getName());
            requestBody.put("status", profile.getStatus());
            requestBody.put("uCode", profile.getUCode());
            JSONObject versionObject = new JSONObject();
            versionObject.put("version", "");
            versionObject.put("parentVersion", deviceInfoDataGenerator.getVersionInfo());
            requestBody.put("appVer", versionObject);
            // The action string is carried in the body, while pCode travels in the query.
            requestBody.put("action", action);

            DeviceInfo deviceInfo = deviceInfoDataGenerator.generateDeviceInfoData();
            if (deviceInfo != null) {
                requestBody.put("device", deviceInfo.toJSON());
            }

            SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
            String time = sdf.format(new Date(System.currentTimeMillis()));
            requestBody.put("dts", time);

            // As in the other profile calls, a new key pair is generated and its public half is
            // sent as "dk".
            mDataEncryptor.generateEncryptionKeys();
            requestBody.put("dk", mDataEncryptor.getCurrentPublicKeybase64());

        } catch (JSONException e) { }

        URL url;
        HttpURLConnection httpURLConnection;

        ConfirmProfileResponse confirmProfileResponse = new ConfirmProfileResponse();
        confirmProfileResponse.setSuccess(Boolean.FALSE);
        try {
            // pCode is URL-encoded, but the profile code on the next line is inserted into the
            // path unencoded, so it must already be URL-safe.
            String query = String.format("pcode=%s", URLEncoder.encode(pCode, "utf-8"));
            url = new URL(mKineticServerConfig.getApiAbsolutePath() + "/profiles/" + profile.getProfileCode() + "/confirm?" + query);
            httpURLConnection = preparePostRequest(url, requestBody, profile);
            JSONObject responseBody = getResponseBody(httpURLConnection, profile);

            confirmProfileResponse = createServerResponse(ConfirmProfileResponse.class,
                    httpURLConnection, responseBody);

            if (confirmProfileResponse == null || (confirmProfileResponse != null && confirmProfileResponse.getHTTPResponseCode() < HttpURLConnection.HTTP_OK)) {
                confirmProfileResponse.setHTTPResponseCode(500);
                confirmProfileResponse.setHTTPResponseMessage("Unknown error");
            }
            httpURLConnection.disconnect();
        } catch (SocketTimeoutException e) {
            confirmProfileResponse.setHTTPResponseCode(504);
            confirmProfileResponse.setHTTPResponseMessage("Gateway Timeout");
        } catch (IOException e) {
            confirmProfileResponse.setHTTPResponseCode(503);
            confirmProfileResponse.setHTTPResponseMessage("Service Unavailable");
        } catch (Exception e) {
            confirmProfileResponse.setHTTPResponseCode(520);
            confirmProfileResponse.setHTTPResponseMessage("SDK Unknown error");
        }
        return confirmProfileResponse;
    }

    /**
     * Method to handle the authenticate method with the Kinetic REST endpoint.
     *
     * @param profile                  Profile of the user to be scored.
     * @param transactionId            Unique id for this gesture sequence.
     * @param mode                     Mode of this set of gestures.
     * @param kineticGestureSequence   Sequence of gestures to be sent for scoring.
     * @param deviceInfoDataGenerator  Object to provide device specific data.
     * @param contextualInfoDataGenerator Object to provide current contextual data.
     * @return The processed response as a KineticAuthenticationResponse object.
     */
    public KineticAuthenticationResponse authenticate(Profile profile, String transactionId, String mode,
                                                      ArrayList<KineticGesture> kineticGestureSequence,
                                                      DeviceInfoDataGenerator deviceInfoDataGenerator,
                                                      ContextualInfoDataGenerator contextualInfoDataGenerator) {
        JSONArray gestureInfo = new JSONArray();
        JSONObject requestBody = new JSONObject();
        try {

            DeviceInfo deviceInfo = deviceInfoDataGenerator.generateDeviceInfoData();
            if (deviceInfo != null) {
                requestBody.put("device", deviceInfo.toJSON());
            }

            // Null gestures are skipped and the rest keep their list order; an empty list still
            // sends an empty "gestures" array.
            for (KineticGesture kineticGesture : kineticGestureSequence) {
                if (kineticGesture != null) {
                    gestureInfo.put(kineticGesture.toJSON());
                }
            }
            // No key pair is generated and no "dk" is added, so when encryption is on the envelope
            // holds only "dt" and "dts".
            requestBody.put("transRefId", transactionId);
            requestBody.put("mode", mode);
            requestBody.put("gestures", gestureInfo);
            JSONObject versionObject = new JSONObject();
            versionObject.put("version", "");
            versionObject.put("parentVersion", deviceInfoDataGenerator.getVersionInfo());
            requestBody.put("appVer", versionObject);

            SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
            String time = sdf.format(new Date(System.currentTimeMillis()));
            requestBody.put("dts", time);
        } catch (JSONException e) { }

        URL url;
        HttpURLConnection httpURLConnection;
        KineticAuthenticationResponse kineticAuthenticationResponse = new KineticAuthenticationResponse();
        kineticAuthenticationResponse.setSuccess(Boolean.FALSE);
        try {
            // Both query values are fixed: type is "gesture" and sid is "0"; checkDevice uses the
            // same score path with type "deviceCheck".
            String query = String.format("type=%s&sid=%s", URLEncoder.encode("gesture", "utf-8"),
                    URLEncoder.encode("0", "utf-8"));
            url = new URL(mKineticServerConfig.getApiAbsolutePath() + "/profiles/" + profile.getProfileCode() + "/score?" + query);

            Log.e("Wrong profile", mode + ", profile: "+ profile.getName() + "," + profile.getUCode()+","+profile.getProfileCode());

            // The request is sent under this profile's codes, which preProcessRequest also passes
            // to the encryptor.
            httpURLConnection = preparePostRequest(url, requestBody, profile);
            JSONObject responseBody = getResponseBody(httpURLConnection, profile);

            kineticAuthenticationResponse = createServerResponse(KineticAuthenticationResponse.class,
                    httpURLConnection, responseBody);

            // The condition reduces to a non-null response with a status of 200 or more; any
            // response with a lower status is rewritten to 500 with "Unknown error.".
            if (kineticAuthenticationResponse != null && (kineticAuthenticationResponse == null
                    || kineticAuthenticationResponse.getHTTPResponseCode() >= HttpURLConnection.HTTP_OK)) {
                kineticAuthenticationResponse.getRefID();
            } else {
                kineticAuthenticationResponse.setHTTPResponseCode(500);
                kineticAuthenticationResponse.setHTTPResponseMessage("Unknown error.");
            }
            // Disconnect runs only on the normal path; the catch blocks leave the connection to
            // the platform.
            httpURLConnection.disconnect();
        } catch (SocketTimeoutException e) {
            kineticAuthenticationResponse.setHTTPResponseCode(504);
            kineticAuthenticationResponse.setHTTPResponseMessage("Gateway timeout.");
        } catch (IOException e) {
            kineticAuthenticationResponse.setHTTPResponseCode(503);
            kineticAuthenticationResponse.setHTTPResponseMessage("Service unavailable.");
        } catch (Exception e) {
            kineticAuthenticationResponse.setHTTPResponseCode(520);
            kineticAuthenticationResponse.setHTTPResponseMessage("SDK unknown error.");
        }
        return kineticAuthenticationResponse;
    }

    /**
     * Method to handle the reportAction method with the Kinetic REST endpoint.
     *
     * @param profile                 Profile of the user the action was performed with.
     * @param refId                   refId of the authentication to be reported upon.
     * @param action                  Action report result.
     * @param mode                    Target application mode.
     * @param type                    Report type (not sent to the server).
     * @param taskAction              Decision made, sent only when not empty.
     * @param extraInfo               Additional information about the actions performed.
     * @param deviceInfoDataGenerator Object to provide device specific data.
     * @return The processed response as a ReportActionResponse object.
     */
    public ReportActionResponse reportAction(Profile profile, String refId, String action, String mode,
                                             String type, String taskAction, String extraInfo,
                                             DeviceInfoDataGenerator deviceInfoDataGenerator) {
        JSONObject requestBody = new JSONObject();
        try {
            // The device block, version block, action, mode and timestamp are always built, while
            // the decision and extra info are optional.
            DeviceInfo deviceInfo = deviceInfoDataGenerator.generateDeviceInfoData();
            if (deviceInfo != null) {
                requestBody.put("device", deviceInfo.toJSON());
            }
            JSONObject versionObject = new JSONObject();
            versionObject.put("version", "");
            versionObject.put("parentVersion", deviceInfoDataGenerator.getVersionInfo());
            requestBody.put("appVer", versionObject);

            // "decision" is added only for a non-null, non-empty taskAction, so an empty string
            // and null both leave the key out.
            if (taskAction != null && !taskAction.isEmpty()) {
                requestBody.put("decision", taskAction);
            }

            // Same rule for extraInfo: absent when null or empty.
            if (extraInfo != null && !extraInfo.isEmpty()) {
                requestBody.put("extraInfo", extraInfo);
            }

            requestBody.put("action", action);
            requestBody.put("mode", mode);
            // "dFactor" is always the literal "none".
            requestBody.put("dFactor", "none");
            SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
            String time = sdf.format(new Date(System.currentTimeMillis()));
            requestBody.put("dts", time);
        } catch (JSONException e) { }

        URL url;
        HttpURLConnection httpURLConnection;
        ReportActionResponse reportActionResponse = new ReportActionResponse();
        reportActionResponse.setSuccess(Boolean.FALSE);
        try {
            // refId is URL-encoded into the query along with the fixed sid "0"; a null refId makes
            // URLEncoder throw, which the generic catch turns into 520.
            String query = String.format("refId=%s&sid=%s", URLEncoder.encode(refId, "utf-8"),
                    URLEncoder.encode("0", "utf-8"));
            // The profile code goes into the path unencoded, as in the other per-profile calls.
            url = new URL(mKineticServerConfig.getApiAbsolutePath() + "/profiles/" + profile.getProfileCode() + "/report?" + query);
            httpURLConnection = preparePostRequest(url, requestBody, profile);
            JSONObject responseBody = getResponseBody(httpURLConnection, profile);

            reportActionResponse = createServerResponse(ReportActionResponse.class,
                    httpURLConnection, responseBody);

            if (reportActionResponse == null || (reportActionResponse != null && reportActionResponse.getHTTPResponseCode() < HttpURLConnection.HTTP_OK)) {
                reportActionResponse.setHTTPResponseCode(500);
                reportActionResponse.setHTTPResponseMessage("Unknown error");
            }
            httpURLConnection.disconnect();
        } catch (SocketTimeoutException e) {
            reportActionResponse.setHTTPResponseCode(504);
            reportActionResponse.setHTTPResponseMessage("Gateway timeout.");
        } catch (IOException e) {
            reportActionResponse.setHTTPResponseCode(503);
            reportActionResponse.setHTTPResponseMessage("Service unavailable.");
        } catch (Exception e) {
            reportActionResponse.setHTTPResponseCode(520);
            reportActionResponse.setHTTPResponseMessage("SDK unknown error.");
        }
        return reportActionResponse;
    }

    /**
     * Method to handle the checkDevice method with the Kinetic REST endpoint.
     *
     * @param profile                 Current profile associated with the user.
     * @param mode                    Target application mode.
     * @param deviceInfoDataGenerator Object to provide device specific data.
     * @return The processed response as a KineticCheckDeviceResponse object.
     */
    public KineticCheckDeviceResponse checkDevice(Profile profile, String mode,
                                                  DeviceInfoDataGenerator deviceInfoDataGenerator) {
        JSONObject requestBody = new JSONObject();
        try {
            DeviceInfo deviceInfo = deviceInfoDataGenerator.generateDeviceInfoData();
            if (deviceInfo != null) {
                requestBody.put("device", deviceInfo.toJSON());
            }
            JSONObject versionObject = new JSONObject();
            versionObject.put("version", "");
            versionObject.put("parentVersion", deviceInfoDataGenerator.getVersionInfo());
            requestBody.put("appVer", versionObject);
            // The body holds only device data, the version block, the mode and the timestamp; no
            // gestures or keys are sent.
            requestBody.put("mode", mode);

            SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
            String time = sdf.format(new Date(System.currentTimeMillis()));
            requestBody.put("dts", time);
        } catch (JSONException e) { }

        URL url;
        HttpURLConnection httpURLConnection;
        KineticCheckDeviceResponse kineticCheckDeviceResponse = new KineticCheckDeviceResponse();
        kineticCheckDeviceResponse.setSuccess(Boolean.FALSE);
        try {
            // Shares the score endpoint with authenticate and is told apart only by type
            // "deviceCheck".
            String query = String.format("type=%s&sid=%s", URLEncoder.encode("deviceCheck", "utf-8"),
                    URLEncoder.encode("0","utf-8"));
            url = new URL(mKineticServerConfig.getApiAbsolutePath() + "/profiles/" + profile.getProfileCode() + "/score?" + query);
            httpURLConnection = preparePostRequest(url, requestBody, profile);
            JSONObject responseBody = getResponseBody(httpURLConnection, profile);

            kineticCheckDeviceResponse = createServerResponse(KineticCheckDeviceResponse.class,
                    httpURLConnection, responseBody);

            if (kineticCheckDeviceResponse == null || (kineticCheckDeviceResponse != null && kineticCheckDeviceResponse.getHTTPResponseCode() < HttpURLConnection.HTTP_OK)) {
                kineticCheckDeviceResponse.setHTTPResponseCode(500);
                kineticCheckDeviceResponse.setHTTPResponseMessage("Unknown error.");
            }
            httpURLConnection.disconnect();
        } catch (SocketTimeoutException e) {
            kineticCheckDeviceResponse.setHTTPResponseCode(504);
            kineticCheckDeviceResponse.setHTTPResponseMessage("Gateway timeout.");
        } catch (IOException e) {
            kineticCheckDeviceResponse.setHTTPResponseCode(503);
            kineticCheckDeviceResponse.setHTTPResponseMessage("Service unavailable.");
        } catch (Exception e) {
            kineticCheckDeviceResponse.setHTTPResponseCode(520);
            kineticCheckDeviceResponse.setHTTPResponseMessage("SDK unknown error.");
        }
        return kineticCheckDeviceResponse;
    }

    /**
     * Method to handle the addToModel method with the Kinetic REST endpoint.
     *
     * @param profile                  Profile whose model the gestures join.
     * @param kineticGestureSequence   Sequence of gestures to be added to the model.
     * @return The processed response as an AddToModelResponse object.
     */
    public AddToModelResponse addToModel(Profile profile, ArrayList<KineticGesture> kineticGestureSequence) {
        JSONArray gestureInfo = new JSONArray();
        JSONObject requestBody = new JSONObject();
        try {
            // Null gestures are skipped, as in authenticate.
            for (KineticGesture kineticGesture : kineticGestureSequence) {
                if (kineticGesture != null) {
                    gestureInfo.put(kineticGesture.toJSON());
                }
            }
            requestBody.put("gestures", gestureInfo);
            JSONObject versionObject = new JSONObject();
            // Unlike every other call, the version block here has only an empty "version" and no
            // "parentVersion", and no device data is sent.
            versionObject.put("version", "");
            requestBody.put("appVer", versionObject);

            SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
            String time = sdf.format(new Date(System.currentTimeMillis()));
            requestBody.put("dts", time);
        } catch (JSONException e) { }

        URL url;
        HttpURLConnection httpURLConnection;
        AddToModelResponse addToModelResponse = new AddToModelResponse();
        addToModelResponse.setSuccess(Boolean.FALSE);
        try {
            // Posted to the profile's model path with no query string.
            url = new URL(mKineticServerConfig.getApiAbsolutePath() + "/profiles/" + profile.getProfileCode() + "/model");
            httpURLConnection = preparePostRequest(url, requestBody, profile);
            JSONObject responseBody = getResponseBody(httpURLConnection, profile);

            addToModelResponse = createServerResponse(AddToModelResponse.class,
                    httpURLConnection, responseBody);

            if (addToModelResponse == null || (addToModelResponse != null && addToModelResponse.getHTTPResponseCode() < HttpURLConnection.HTTP_OK)) {
                addToModelResponse.setHTTPResponseCode(500);
                addToModelResponse.setHTTPResponseMessage("Unknown error.");
            }
            httpURLConnection.disconnect();
        } catch (SocketTimeoutException e) {
            addToModelResponse.setHTTPResponseCode(504);
            addToModelResponse.setHTTPResponseMessage("Gateway timeout.");
        } catch (IOException e) {
            addToModelResponse.setHTTPResponseCode(503);
            addToModelResponse.setHTTPResponseMessage("Service unavailable.");
        } catch (Exception e) {
            addToModelResponse.setHTTPResponseCode(520);
            addToModelResponse.setHTTPResponseMessage("SDK unknown error.");
        }
        return addToModelResponse;
    }

    /**
     * Method to setup the post request to the Kinetic REST endpoint.
     *
     * @param url     Endpoint to send the request to.
     * @param body    Body of the JSON request.
     * @param profile profile used in the request.
     * @return The connection with the request body already written.
     */
    private HttpURLConnection preparePostRequest(URL url, JSONObject body, Profile profile)
            throws IOException, NullPointerException {
        HttpURLConnection httpURLConnection;

            // openConnection only creates the connection object; nothing is sent until
            // getOutputStream.
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(GATEWAY_TIMEOUT * 1000);
            httpURLConnection.setReadTimeout(GATEWAY_TIMEOUT * 1000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            // The custom headers come from the config, whose key and secret getAppKey may have
            // replaced.
            httpURLConnection.setRequestProperty("sid-key",
                    mKineticServerConfig.getCustomHeaderAppKey());
            httpURLConnection.setRequestProperty("sid-secret",
                    mKineticServerConfig.getCustomHeaderAppSecret());
            httpURLConnection.setRequestProperty("sid-pkg-id",
                    mKineticServerConfig.getCustomHeaderPackageId());
            // Required so that getOutputStream can be used for the request body.
            httpURLConnection.setDoOutput(true);
            // preProcessRequest can throw IllegalStateException when encryption fails; it is not
            // an IOException, so it reaches the caller's generic catch and the result becomes 520
            // "SDK Unknown error".
            String bodyString = preProcessRequest(body, profile);
            byte[] input = bodyString.getBytes("UTF-8");
            byte[] output = input;
            // input starts as the uncompressed body and doubles as the buffer that the deflater
            // writes into below.
            int origSize = input.length;
            // When deflation is on, the header announces zlib-format compressed data and the
            // compressed bytes replace the plain body.
            if (mKineticServerConfig.getDeflation()) {
                httpURLConnection.setRequestProperty("Content-Encoding", "deflate");
                try {
                    Deflater deflater = new Deflater();
                    byte[] bodyBytes = bodyString.getBytes("UTF-8");
                    deflater.setInput(bodyBytes);
                    deflater.finish();
                    // The compressed bytes are written into the raw buffer, then trimmed
                    int resultLength = deflater.deflate(input);
                    // The result is trimmed to the bytes actually produced; for example, a
                    // 1000-byte body that compresses to 300 bytes is sent as a 300-byte array.
                    output = new byte[resultLength];
                    System.arraycopy(input, 0, output, 0, resultLength);
                    // end releases the deflater's native resources, which are not freed until this
                    // call or garbage collection.
                    deflater.end();
                } catch (UnsupportedEncodingException e) { }
            }

            // Getting the output stream opens the connection and sends the headers; a connect
            // failure here surfaces as IOException (503) or SocketTimeoutException (504) in the
            // caller.
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(output);
            // Closing the stream completes the request; the response is read later through
            // getResponseBody.
            outputStream.close();

        return httpURLConnection;
    }

    /**
     * Method to handle the getting of the response content, both positive and negative cases.
     *
     * @param httpURLConnection The HTTP connection that contains the response.
     * @param profile           The profile used in the request.
     * @return Response body of the JSON response.
     */
    private JSONObject getResponseBody(HttpURLConnection httpURLConnection, Profile profile) {
        // An empty object is returned when there is no stream or the text cannot be parsed, and
        // createServerResponse then falls back to the HTTP status.
        JSONObject responseBody = new JSONObject();
        String responseBodyString;
        InputStream inputStream;
        try {
            inputStream = httpURLConnection.getInputStream();
        } catch (IOException e) {
            // For 4xx and 5xx statuses getInputStream throws, and the error stream holds the body
            // instead; it can be null when the server sent none.
            inputStream = httpURLConnection.getErrorStream();
        }
        if (inputStream != null) {
            responseBodyString = readInputStream(inputStream);
            // Decryption happens before parsing; if it fails, the raw text is passed on unchanged.
            responseBodyString = preProcessResponse(responseBodyString, profile);
            try {
                // A parse failure leaves responseBody as the empty object created above.
                responseBody = new JSONObject(responseBodyString);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseBody;
    }

    /**
     * Method to parse the response either from the created InputStream or the HttpURLConnection,
     * and populate the specific ServerResponse subclass associated with the original request.
     *
     * @param classRef           The ServerResponse subclass to be populated.
     * @param httpURLConnection  The HTTP connection that had the original request.
     * @param responseBody       The response body generated from the response.
     * @return The populated response, or null if it could not be instantiated.
     */
    private <T extends ServerResponse> T createServerResponse(Class<T> classRef,
                                                              HttpURLConnection httpURLConnection,
                                                              JSONObject responseBody) {
        T serverResponse = null;
        try {
            // newInstance needs an accessible no-argument constructor; if it fails, null is
            // returned and the callers treat that as a missing response.
            serverResponse = classRef.newInstance();
            // getResponseCode returns the cached status, since the body has already been read.
            serverResponse.setHTTPResponseCode(httpURLConnection.getResponseCode());
            serverResponse.setHTTPResponseMessage(httpURLConnection.getResponseMessage());
            // A body "statusCode" wins; otherwise the status code copies the HTTP code and the
            // HTTP message becomes the only error, so an empty 404 "Not Found" reply gives
            // statusCode 404 and errors ["Not Found"].
            if (responseBody.has("statusCode")) {
                // getInt throws for a non-numeric value; the catch below then returns the object
                // with only the HTTP code and message set.
                serverResponse.setStatusCode(responseBody.getInt("statusCode"));
            } else {
                serverResponse.setStatusCode(serverResponse.getHTTPResponseCode());
                serverResponse.setErrors(new JSONArray().put(serverResponse.getHTTPResponseMessage()));
                serverResponse.setSuccess(Boolean.FALSE);
            }
            // The whole parsed body, decrypted when encryption was on, is kept as the response's
            // public data.
            serverResponse.setPublicData(responseBody);
            // Success is set only for exactly 200, so a 201 or 204 reply stays unsuccessful even
            // when the body has a status code.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                serverResponse.setSuccess(Boolean.TRUE);
            }
        } catch (Exception e) {
            // Any failure after newInstance returns the partly filled object rather than null.
            e.printStackTrace();
        }
        return serverResponse;
    }

    /**
     * Method to handle parsing the response from the provided InputStream.
     *
     * @param inputStream The InputStream that the response will be generated from.
     * @return The response text.
     */
    private String readInputStream(InputStream inputStream) {
        String content = "";
        String contentLine;
        try {
            // Decoded as UTF-8 whatever charset the server declares.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            // readLine strips line terminators and the lines are joined with no separator, so
            // "a\nb" becomes "ab"; this is harmless for JSON but changes multi-line text.
            contentLine = reader.readLine();
            while (contentLine != null) {
                content += contentLine;
                contentLine = reader.readLine();
            }
        } catch (IOException e) { }
        return content;
    }

    private String preProcessResponse(String data, Profile profile) {
        String processedData = data;
        // Runs only when the encryption flag from the config is on; otherwise the text is returned
        // untouched.
        if (mKineticServerConfig.getmEncryptionOn()) {
            String profileCode = profile.getProfileCode();
            String uCode = profile.getUCode();

            // With no encryptor the encrypted text is passed on as-is even though encryption is
            // on.
            if (mDataEncryptor != null) {
                try {
                    JSONObject encResponseBody = new JSONObject(data);
                    // The "data" value is read as a string and parsed again, so the server's outer
                    // JSON carries the encrypted envelope as a nested JSON string.
                    String dataElement = encResponseBody.getString("data");
                    JSONObject encResponseData = new JSONObject(dataElement);

                    // The envelope holds "dt", the Base64 ciphertext handed to the encryptor, and
                    // "dts", a Base64-encoded timestamp.
                    String encResponseDataB64 = encResponseData.getString("dt");
                    String encResponseDTSB64 = encResponseData.getString("dts");
                    // The timestamp is Base64-decoded here and turned into a String with the
                    // platform default charset before use.
                    byte[] encResponseDTS = Base64.decode(encResponseDTSB64, Base64.NO_WRAP);

                    // Decryption uses the ciphertext, the server's timestamp and this profile's
                    // codes, mirroring what preProcessRequest passes to encrypt.
                    String decryptedData = mDataEncryptor.decrypt(encResponseDataB64,
                            new String(encResponseDTS),
                            profileCode,
                            uCode);
                    // Only "data" is replaced by the decrypted object; other top-level fields such
                    // as "statusCode" stay as sent.
                    encResponseBody.put("data", new JSONObject(decryptedData));

                    processedData = encResponseBody.toString();

                } catch (JSONException e) {

                } catch (Exception e) {

                }
            }
        }
        return processedData;
    }

    private String preProcessRequest(JSONObject data, Profile profile) {
        // The whole body, including "dk" and "dts", is serialized once, and this plaintext is what
        // gets encrypted.
        String requestDataString = data.toString();
        String processedData = requestDataString;
        if(mKineticServerConfig.getmEncryptionOn()) {
            String profileCode = profile.getProfileCode();
            String uCode = profile.getUCode();

            // With no encryptor the plain body is sent even though encryption is on.
            if (mDataEncryptor != null) {
                String deviceTS = "";
                String dkTemp = "";
                try {
                    // Every public POST adds "dts", so the fallback below applies only when the
                    // JSON build failed earlier; in that case "dk" is never read and dkTemp stays
                    // empty.
                    deviceTS = data.getString("dts");
                    if (data.has("dk")) {
                        dkTemp = data.getString("dk");
                    }
                } catch (JSONException e) {
                    // Fallback timestamp as epoch milliseconds rather than the DATEFORMAT text.
                    deviceTS = String.valueOf(System.currentTimeMillis());
                }
                try {
                    String encryptedData = mDataEncryptor.encrypt(requestDataString, deviceTS, profileCode, uCode);
                    // A null result is turned into an exception so that an unencrypted body is
                    // never sent while the flag is on.
                    if (encryptedData == null) {
                        throw new IllegalStateException("No encryption key");
                    }
                    // The envelope sent on the wire is {"dt": ciphertext, "dk": public key when
                    // present, "dts": Base64 timestamp}.
                    JSONObject encRequestBody = new JSONObject();
                    encRequestBody.put("dt", encryptedData);
                    // "dk" is present only for checkProfile, createProfile and confirmProfile, the
                    // calls that generate keys.
                    if (!dkTemp.isEmpty()) {
                        encRequestBody.put("dk", dkTemp);
                    }
                    // The timestamp is Base64-encoded with the platform default charset and
                    // NO_WRAP, so the value has no line breaks.
                    encRequestBody.put("dts", Base64.encodeToString(deviceTS.getBytes(),Base64.NO_WRAP));
                    processedData = encRequestBody.toString();
                } catch (Exception e) {
                    // Every failure, including the null check above, is rethrown as
                    // IllegalStateException and surfaces as 520 in the public method.
                    throw new IllegalStateException("Request encryption failed", e);
                }
            }
        }
        return processedData;
    }

    /**
     * Delegates to the encryptor with the given profile code and uCode; the client itself keeps no
     * record of saved keys.
     */
    public void saveEncryptionKeys(String profileCode, String uCode) {
        mDataEncryptor.saveKeys(profileCode, uCode);
    }
}
