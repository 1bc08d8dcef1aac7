/*
 * Reuses the authentication response parsing unchanged, under the check-device interface.
 */
package com.syvoza.kineticlib.models;

import com.syvoza.kineticlib.API.Kinetic;

public class KineticCheckDeviceResponse extends KineticAuthenticationResponse implements Kinetic.CheckDeviceResponse{
}
