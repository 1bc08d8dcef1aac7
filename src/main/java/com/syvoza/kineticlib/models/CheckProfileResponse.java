/*
 * Parses a profile check reply into a numeric status and a message, and maps that status to a
 * Kinetic.CheckProfileStatus value on request. It is built either from a server response via
 * setPublicData or directly from a status and a message.
 */
package com.syvoza.kineticlib.models;

import com.syvoza.kineticlib.API.Kinetic;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckProfileResponse extends ServerResponse implements Kinetic.CheckProfileResponse {

    private String mMessage="";

    private int mChkProfileStatus; //Check Profile Status Code

    public CheckProfileResponse(){}

    /**
     * The status argument goes to the inherited status code, not to the check status, which stays
     * 0 here; success means status >= 0, so -1 gives false.
     */
    public CheckProfileResponse(int status, String message) {
        super.setStatusCode(status);
        super.setSuccess(status>=0 ? true: false);
        this.mMessage=message;
    }

    @Override
    public int getStatus() {
        return mChkProfileStatus;
    }

    @Override
    public String getmMessage() {
        return mMessage;
    }

    @Override
    public void setPublicData(JSONObject response) {
        try {
            JSONObject data = null;
            if (response.has("data") && !response.getString("data").equals("null") && response.getString("data").length() > 0) {
                data = response.getJSONObject("data");
                super.setData(data);
            }else if(response.has("errors")){
                super.setErrors(response.getJSONArray("errors"));
            }

            if(data!=null){
                mChkProfileStatus = data.getInt("status");
                mMessage=data.getString("message");
            }

            // Success is forced true only for HTTP 201, and only if no JSONException was thrown
            // earlier; otherwise it keeps whatever the base class holds.
            if(getHTTPResponseCode()==201)
                setSuccess(true);
        }catch (JSONException e){
        }
    }

    @Override
    public JSONObject getResult() {
        return null;
    }

    @Override
    public Kinetic.CheckProfileStatus getCheckProfileResult(){
        return Kinetic.CheckProfileStatus.getCheckProfileStatus(mChkProfileStatus);
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public String getErrorMessage() {
        return "";
    }
}
