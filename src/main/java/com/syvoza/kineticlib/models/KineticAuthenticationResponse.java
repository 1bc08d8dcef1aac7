/*
 * Parses an authentication reply into a reference id, score, confidence, status, decision and a
 * raw result object, all exposed through Kinetic.AuthenticationResponse. setPublicData fills these
 * from a server JSON object. The error code and message come from the first entry of the inherited
 * error map, with 99 and a fixed message when no entry can be read.
 */
package com.syvoza.kineticlib.models;

import android.util.Log;

import com.syvoza.kineticlib.API.Kinetic;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authentication response from the server
 */
public class KineticAuthenticationResponse extends ServerResponse implements Kinetic.AuthenticationResponse{

    private String mRefID="";

    private double mScore;

    private double mConfidence;

    private String mMessage;

    private Kinetic.AuthStatus mStatus;

    private JSONObject mResult;

    private String mDecision;

    @Override
    public String getRefID(){
        return mRefID;
    }

    @Override
    public double getScore(){
        return mScore;
    }

    @Override
    public double getConfidence(){
        return mConfidence;
    }

    @Override
    public String getDecision(){
        return mDecision;
    }

    @Override
    public JSONObject getResult() {
        return mResult;
    }

    @Override
    public String getErrorMessage() {
        try{
            HashMap<Integer, String> errors=getResponseErrors();
            // HashMap iteration order is unspecified, so with several errors any one of them may
            // be returned; an empty map throws and yields the fallback text.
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
            return 99;
        }
    }


    @Override
    public Kinetic.AuthStatus getStatus(){
        return mStatus;
    }
    @Override
    public void setPublicData(JSONObject response) {

        try{
            JSONObject data=null;

            if (response.has("data") && !response.getString("data").equals("null") && !response.getString("data").isEmpty()) {
                data = response.getJSONObject("data");
                super.setData(data);
            }else if(response.has("errors")){
                super.setErrors(response.getJSONArray("errors"));
            }

            // The reference id sits at the top level of the response, not inside data, and is
            // reset to empty when it is absent, empty or "null".
            if(response.has("refId") && !response.getString("refId").equals("null") && !response.getString("refId").isEmpty()){
                mRefID=response.getString("refId");
            }else{
                mRefID="";
            }

            // Keys are read in order, and each is required except decision; a missing key throws,
            // so without confidence, for example, the message and score update while status,
            // result and decision keep their earlier values.
            if(data!=null){
                mMessage=data.getString("message");
                mScore=data.getDouble("score");
                mConfidence=data.getDouble("confidence");
                mStatus=Kinetic.AuthStatus.getAuthStatus(data.getInt("status"));
                mResult=data.getJSONObject("result");
                if(data.has("decision")){
                    mDecision=data.getString("decision");
                }else{
                    mDecision="";
                }
            }

            if(getHTTPResponseCode()==201)
                setSuccess(true);

        }catch (JSONException e){
            // On a parse failure the 201 success check is skipped, and only this log line records
            // the failure.
            Log.e("KineticAuthResponse", "Exception to parse JSON response");
        }

    }

    /**
     * Read-only holder for one result element's name, score, message, status and raw JSON; this
     * class gives its fields no setters, and as a non-static inner class it needs an enclosing
     * response to be created.
     */
    public class ResultDetail implements Kinetic.AuthResult{
        private String mElement;
        private double mScore;
        private String mMessage;
        private Kinetic.AuthStatus mStatus;
        JSONObject result;

        @Override
        public String getElement() {
            return mElement;
        }

        @Override
        public double getScore() {
            return mScore;
        }

        @Override
        public String getMessage() {
            return mMessage;
        }

        @Override
        public Kinetic.AuthStatus getStatus() {
            return mStatus;
        }

        @Override
        public JSONObject getResult() {
            return result;
        }
    }

}
