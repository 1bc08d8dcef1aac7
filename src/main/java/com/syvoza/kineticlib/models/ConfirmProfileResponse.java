/*
 * Same parsing and getters as a create-profile response, plus matching constructors.
 */
package com.syvoza.kineticlib.models;

public class ConfirmProfileResponse extends CreateProfileResponse {

    public ConfirmProfileResponse(){}

    public ConfirmProfileResponse(String id, int sc) {
       super(id, sc);
    }
}
