/*
 * Holds an app key, a secret and an encryption flag, set either through the three-argument
 * constructor or by setPublicData parsing a server reply. A separate status field records the
 * parse outcome: 0 once a data object was read, -1 otherwise.
 */
package com.syvoza.kineticlib.models;

import com.syvoza.kineticlib.API.Kinetic;

import org.json.JSONException;
import org.json.JSONObject;

public class AppKeyResponse extends ServerResponse implements Kinetic.AppKeyResponse {

    private String appKey="";

    private String appSecret="";

    private boolean appEncrypt=true;

    private int status=-1;

    public AppKeyResponse(){}

    /**
     * Marks the response successful with status code 0, but the status field stays at -1, since
     * only setPublicData changes it.
     */
    public AppKeyResponse(String key, String secret, boolean encrypt) {
        super.setStatusCode(0);
        super.setSuccess(true);
        this.appKey=key;
        this.appSecret=secret;
        this.appEncrypt=encrypt;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public String getAppSecret() {
        return appSecret;
    }

    @Override
    public boolean getEncryption() {
        return appEncrypt;
    }

    @Override
    public void setPublicData(JSONObject response) {
        try {
            JSONObject data = null;
            // The data branch runs only when the key exists and its text is neither empty nor the
            // literal "null"; otherwise an errors array, if present, is stored instead.
            if (response.has("data") && response.get("data")!=null && response.getString("data").length() > 0 && !response.getString("data").equals("null")) {
                data = response.getJSONObject("data");
                super.setData(data);
                status = 0;
            }else if(response.has("errors")){
                super.setErrors(response.getJSONArray("errors"));
                status=-1;
            }

            // A missing key throws and is swallowed below, so values read before it are new and
            // the ones after it keep their old values.
            if(data!=null){
                appEncrypt=data.getBoolean("encrypt");
                appKey=data.getString("appKey");
                appSecret=data.getString("appSecret");
            }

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
    public int getErrorCode() {
        return 0;
    }

    @Override
    public String getErrorMessage() {
        return "";
    }
}
