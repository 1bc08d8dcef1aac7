/*
 * Parses a profile creation reply into a profile code and a status string, and reports errors from
 * the inherited error map. getStatus maps the inherited status code to Kinetic.Status. Both error
 * getters read the first map entry and fall back to fixed values when no entry can be read.
 */
package com.syvoza.kineticlib.models;

import com.syvoza.kineticlib.API.Kinetic;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateProfileResponse extends ServerResponse implements Kinetic.ProfileResponse {

    private String mProfileCode="";
    private String mProfileStatus="";

    public CreateProfileResponse(){}

    /**
     * Success follows the sign of the code: 0 or above is success, so -2 is a failure.
     */
    public CreateProfileResponse(String id, int sc) {
        this.mProfileCode=id;
        super.setStatusCode(sc);
        super.setSuccess((sc>=0)? true: false);
    }

    @Override
    public String getProfileCode() {
        return mProfileCode;
    }

    @Override
    public String getProfileStatus() {
        return mProfileStatus;
    }

    @Override
    public void setPublicData(JSONObject response) {
        try {
            JSONObject data = null;
            if (response.has("data") && !response.getString("data").equals("null") && !response.getString("data").isEmpty()) {
                data = response.getJSONObject("data");
                super.setData(data);
            }else if(response.has("errors")){
                super.setErrors(response.getJSONArray("errors"));
            }

            // Without data both fields are reset to empty strings, so a reused instance does not
            // keep the previous profile.
            if(data!=null){
                mProfileCode=data.getString("profileCode");
                mProfileStatus=data.getString("profileStatus");
            }else{mProfileCode=""; mProfileStatus="";}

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
    public Kinetic.Status getStatus() {
        return Kinetic.Status.getStatus(super.getStatusCode());
    }

    @Override
    public String getErrorMessage() {
        try{
            HashMap<Integer, String> errors=getResponseErrors();
            // HashMap order is unspecified, so with several errors the chosen one is arbitrary; an
            // empty map throws, and the catch returns the fallback message.
            Map.Entry<Integer, String> error = errors.entrySet().iterator().next();
            return error.getValue();
        }catch (Exception e){
            return "Unexpected Internal Error";
        }
    }

    @Override
    public int getErrorCode() {
        try{
            HashMap<Integer, String> errors=getResponseErrors();
            Map.Entry<Integer, String> error = errors.entrySet().iterator().next();
            return error.getKey();
        }catch (Exception e){
            // 99 is the code returned when no error entry can be read.
            return 99;
        }
    }
}
