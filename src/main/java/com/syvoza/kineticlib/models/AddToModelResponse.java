/*
 * A response type whose overrides all do nothing or return constants: no parsing, an empty
 * message, code 0 and a null result.
 */
package com.syvoza.kineticlib.models;

import org.json.JSONObject;

public class AddToModelResponse extends ServerResponse {

	@Override
	public void setPublicData(JSONObject response) {
		
	}

	@Override
	public String getErrorMessage() {
		return "";
	}

	@Override
	public int getErrorCode() {
		return 0;
	}

	@Override
	public JSONObject getResult() {
		return null;
	}

}
