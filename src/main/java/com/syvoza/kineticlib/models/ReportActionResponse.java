/*
 * Parses the server's reply to a report action into status, result and message, on top of the
 * generic response state kept by ServerResponse. setPublicData must run first. It stores either
 * the "data" object or the "errors" array in the base class and fills the local fields that the
 * getters return. The error helpers take the first entry of the code-to-message map built by the
 * base class and fall back to fixed values when there is none.
 */
package com.syvoza.kineticlib.models;

import android.util.Log;

import com.syvoza.kineticlib.API.Kinetic;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data model for action response
 */
public class ReportActionResponse extends ServerResponse implements Kinetic.ReportResponse {

    private int mStatus;
    private int mReplace;
    private JSONObject mResult;
    private String mMessage = "";

    /**
     * This handles processing of the server's response, used internally
     * @param response
     */
    @Override
    public void setPublicData(JSONObject response) {
        try {
            JSONObject data = null;
            // Data is used only when "data" exists and its string form is neither "null" nor
            // empty. Errors are read only when there is no data, so a reply carrying both keeps
            // just the data.
            if (response.has("data") && !response.getString("data").equals("null")  && !response.getString("data").isEmpty()) {
                data = response.getJSONObject("data");
                super.setData(data);
            }
            else if (response.has("errors")) {
                super.setErrors(response.getJSONArray("errors"));
            }
            // Without a data object the fields are reset to -1, null and "", so a status of -1
            // marks a reply with no data. If data lacks "result", "status" or "message", the
            // JSONException stops parsing at that key. Fields assigned before it keep their new
            // values, the rest keep their earlier ones, and the error is only logged.
            if (data != null) {
                mResult = data.getJSONObject("result");
                mStatus = data.getInt("status");
                mMessage = data.getString("message");
            } else {
                mStatus = -1;
                mResult = null;
                mMessage = "";
            }
        } catch (JSONException e) {
            Log.e("ReportActionResponse", "Parsing response exception :" + e.getMessage());
        }
    }

    /**
     * Get the user's identity status
     * @return identity status according to Action Config
     */
    @Override
    public int getStatus() {
        return mStatus;
    }


    /**
     * This is to represent that if the response should be replaced or not
     * @return replace status according to Action Config
     */
    @Override
    public int getReplace() {
        return mReplace;
    }


    /**
     * Get the result data for this action
     * @return result as JSON
     */
    @Override
    public JSONObject getResult() {
        return mResult;
    }

    /**
     * Convenience method to access human readable error message returned from server
     * @return human readable error message
     */
    @Override
    public String getErrorMessage(){
        // A HashMap has no fixed order, so with several errors the message comes from whichever
        // entry iterates first, not necessarily the first in the server's array. With no errors,
        // or when reading them throws, the fixed fallback text is returned.
        try {
            HashMap<Integer, String> errors = getResponseErrors();
            for(Map.Entry<Integer,String> error : errors.entrySet()){
                return error.getValue();
            }
        } catch (Exception e) {
            // Do nothing
        }
        return "Unexpected Internal Error";
    }

    /**
     * Convenience method to access machine readable error code returned from server
     * @return machine readable error code
     */
    @Override
    public int getErrorCode(){
        // Returns the code of the first entry in the map's iteration order, or 99 when the map is
        // empty or reading it fails.
        try {
            HashMap<Integer, String> errors = getResponseErrors();
            for(Map.Entry<Integer,String> error : errors.entrySet()){
                return error.getKey();
            }
        } catch (Exception e) {
            // Do nothing
        }
        return 99;
    }
}
