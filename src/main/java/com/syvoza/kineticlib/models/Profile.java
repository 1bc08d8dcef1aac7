/*
 * Holds a profile's name, u-code and profile code together with status and mode strings. The
 * constructor starts every profile as "active" in "live" mode and leaves the profile code null.
 * Every field can then be changed through plain setters.
 */
package com.syvoza.kineticlib.models;

/**
 * This model contains the basic profile data that is used for Kinetic functionality
 */
public class Profile {

    private String mName;
    private String mUCode;
    private String mStatus;
    private String mMode;
    private String mProfileCode;

    /**
     * The profile code is not a constructor argument, so getProfileCode returns null until
     * setProfileCode has been called.
     */
    public Profile(String name, String uCode){
        this.mName = name;
        this.mUCode = uCode;
        this.mStatus = "active";
        this.mMode = "live";
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getUCode() {
        return mUCode;
    }

    public void setUCode(String uCode) {
        this.mUCode = uCode;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getMode() {
        return mMode;
    }

    public void setMode(String mode) {
        this.mMode = mode;
    }

    public String getProfileCode() {
        return mProfileCode;
    }

    public void setProfileCode(String profileCode) {
        this.mProfileCode = profileCode;
    }
}
