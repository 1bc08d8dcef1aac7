/*
 * Generates elliptic-curve key pairs for ECDH on the secp384r1 curve through the Spongy Castle
 * provider registered under the name "SC". The constructor registers that provider if none is
 * installed, so it must run before generateKeyPair looks the provider up by name.
 */
package com.syvoza.kineticlib.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class ECDHKeyPairGenerator
{
    public ECDHKeyPairGenerator()
    {
        if(Security.getProvider("SC") == null)
            Security.addProvider(new BouncyCastleProvider() );

    }

    public KeyPair generateKeyPair()
    {
        KeyPair keyPair = null;
        ECGenParameterSpec ecGenParameterSpec = new ECGenParameterSpec("secp384r1");
        try
        {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("ECDH", "SC");
            keyGen.initialize(ecGenParameterSpec, new SecureRandom());
            keyPair = keyGen.generateKeyPair();
        }
        catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException e)
        {
            // On any of the three failures the trace is printed and null is returned, so callers
            // must check for null.
            e.printStackTrace();
        }

        return keyPair;
    }

}
