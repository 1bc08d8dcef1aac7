/*
 * Base class for server replies. It holds the success flag, status code, HTTP code and message,
 * the raw data object and the raw errors array. Request code fills these through the public
 * setters and calls the abstract setPublicData so that a subclass can pull out its own fields.
 * getResponseErrors then turns the errors array into a map from code to message. Data and errors
 * start as empty JSON values rather than null, so their getters return usable objects before any
 * reply is stored.
 */
package com.syvoza.kineticlib.models;

import com.syvoza.kineticlib.API.Kinetic;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server response data model
 */
public abstract class ServerResponse implements Kinetic.Response {

    private boolean mSuccess;
    private int mStatusCode;
    /**
     * setErrors can still replace this with null, and getResponseErrors checks for that case.
     */
    private JSONArray mErrors = new JSONArray();
    private int mHTTPResponseCode;
    private String mHTTPResponseMessage;
    /**
     * setData replaces this object entirely rather than merging into it.
     */
    private JSONObject mData = new JSONObject();

    /**
     * Check for success or failure of request
     * @return status
     */
    public boolean isSuccessful() {
        return mSuccess;
    }

    /**
     * This is to set the success status, used internally
     * @param success
     */
    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    /**
     * This is to get the HTTP status code, used internally
     * @return statusCode integer
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * This is to set the HTTP status code, used internally
     * @param statusCode
     */
    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    @Override
    public JSONArray getRawErrors() {
        return mErrors;
    }

    /**
     * This is to set the errors received()mostly used internally)
     * @param errors
     */
    public void setErrors(JSONArray errors) {
        this.mErrors = errors;
    }

    /**
     * This is to get the http response code or connection error
     * @return
     */
    @Override
    public int getHTTPResponseCode() {
        return mHTTPResponseCode;
    }

    /**
     * Sets the code, used internally
     * @param httpResponseCode
     */
    public void setHTTPResponseCode(int httpResponseCode) {
        this.mHTTPResponseCode = httpResponseCode;
    }
    /**
     * This is to get the http response mesage
     * @return
     */
    @Override
    public String getHTTPResponseMessage() {
        return mHTTPResponseMessage;
    }


    /**
     * Getter for raw JSON Response form the server
     * @return JSONObject representing the raw response
     */
    @Override
    public JSONObject getRawData() {
        return mData;
    }

    /**
     * This is to set the HTTP response message
     * @param httpResponseMessage
     */
    public void setHTTPResponseMessage(String httpResponseMessage) {
        this.mHTTPResponseMessage = httpResponseMessage;
    }

    /**
     * This is to set the data received from the server.
     * @param data
     */
    public void setData(JSONObject data) {
        this.mData = data;
    }

    /**
     * This is generally required to be overridden to store the public data,
     * which can be accessed from this variable itself
     * @param data - data received from the server
     */
    public abstract void setPublicData(JSONObject data);

    /**
     * This will map the errors to the codes and errors
     * @return HashMap - will map code to message
     */

    @Override
    public HashMap<Integer, String> getResponseErrors() {
        // Walks the errors array in order and maps each entry's "code" integer to its "message".
        // An entry that is not an object, or lacks either key, is skipped without notice. When two
        // entries share a code the later message wins: [{code 5, "a"}, {code 5, "b"}] gives
        // {5="b"}. A null or empty array gives an empty map.
        HashMap<Integer, String> errors = new HashMap<>();
        JSONArray errArray = this.getRawErrors();
        if (errArray != null) {
            for (int i = 0; i < errArray.length(); i++) {
                try {
                    JSONObject err = errArray.getJSONObject(i);
                    errors.put(err.getInt("code"), err.getString("message"));
                } catch (JSONException e) {
                    // Do nothing
                }
            }
        }
        return errors;
    }


}
