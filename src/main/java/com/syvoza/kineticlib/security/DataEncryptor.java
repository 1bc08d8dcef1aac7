/*
 * Derives per-profile encryption keys by elliptic-curve Diffie-Hellman between a local key pair
 * and the server's public key on curve secp384r1. The lowercase hex of the shared secret then
 * becomes the seed for AESEncryptionHelper. The local pair comes from the injected
 * ECDHKeyPairGenerator or from SharedPreferences, where saveKeys stores it under names prefixed by
 * u-code plus profile code. encrypt and decrypt reach the pair through getSharedKey, which loads
 * or generates it on first use and keeps it until resetKeyPair. Most failures are swallowed and
 * show up as null or empty results rather than exceptions.
 */
package com.syvoza.kineticlib.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.syvoza.kineticlib.utils.HexConversion;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class DataEncryptor {

    /**
     * Filled by getSharedKey, generateEncryptionKeys or loadKeys. getPublicKey and getPrivateKey
     * assume it is set and throw on null; saveKeys catches that and returns false.
     */
    private KeyPair mKeyPair;
    private PublicKey mServerPublicKey;

    private ECDHKeyPairGenerator mECDHKeyPairGenerator;
    /**
     * Set only by the Context constructor. With the other constructors, saveKeys and loadKeys hit
     * a null here, catch it and report failure.
     */
    private SharedPreferences mSharedPreferences;

    private final static String KINETIC_PLATFORM_PREFS = "kineticPlatformPrefs";
    private final static String KINETIC_PLATFORM_PRIV_KEY = "kineticPlatformEncKeyPrv";
    private final static String KINETIC_PLATFORM_PUB_KEY = "kineticPlatformEncKeyPub";

    /**
     * After clearing, the next encrypt or decrypt call loads the stored pair for its profile or
     * generates a new one.
     */
    public void resetKeyPair(){
        mKeyPair = null;
    }

    public DataEncryptor(){

    }

    /**
     * Registers the "SC" provider only if it is missing, because both this class and
     * AESEncryptionHelper ask for it by name.
     */
    public DataEncryptor(ECDHKeyPairGenerator ecdhKeyPairGenerator, PublicKey serverPublicKey){
        if (Security.getProvider("SC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        mECDHKeyPairGenerator = ecdhKeyPairGenerator;
        setServerPublicKey(serverPublicKey);
    }

    /**
     * The string is Base64 of an encoded point, decoded through the secp384r1 curve into a public
     * key. Any failure leaves the server key null, and generateSecret then returns null.
     */
    public DataEncryptor(ECDHKeyPairGenerator ecdhKeyPairGenerator, String serverPublicKeyString){
        if (Security.getProvider("SC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        mECDHKeyPairGenerator = ecdhKeyPairGenerator;
        byte[] serverPublicKeyBytes = decodeFromBase64String(serverPublicKeyString);

        KeyFactory keyFactory;
        try {
            org.spongycastle.jce.spec.ECParameterSpec ecSpec = ECNamedCurveTable.getParameterSpec("secp384r1");
            org.spongycastle.math.ec.ECPoint ecPoint = ecSpec.getCurve().decodePoint(serverPublicKeyBytes);
            org.spongycastle.jce.spec.ECPublicKeySpec ecPubKeySpec = new org.spongycastle.jce.spec.ECPublicKeySpec(ecPoint, ecSpec);
            keyFactory = KeyFactory.getInstance("ECDH", "SC");
            setServerPublicKey(keyFactory.generatePublic(ecPubKeySpec));

        } catch (Exception e) {}
    }

    /**
     * Works like the string constructor but also opens the private preferences file used by
     * saveKeys and loadKeys. A failed key decode leaves the server key null.
     */
    public DataEncryptor(ECDHKeyPairGenerator ecdhKeyPairGenerator, String serverPublicKeyString, Context cxt){
        if (Security.getProvider("SC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        mECDHKeyPairGenerator = ecdhKeyPairGenerator;

        mSharedPreferences = cxt.getSharedPreferences(KINETIC_PLATFORM_PREFS, Context.MODE_PRIVATE);
        byte[] serverPublicKeyBytes = decodeFromBase64String(serverPublicKeyString);
        KeyFactory keyFactory;
        try {
            org.spongycastle.jce.spec.ECParameterSpec ecSpec = ECNamedCurveTable.getParameterSpec("secp384r1");
            org.spongycastle.math.ec.ECPoint ecPoint = ecSpec.getCurve().decodePoint(serverPublicKeyBytes);
            org.spongycastle.jce.spec.ECPublicKeySpec ecPubKeySpec = new org.spongycastle.jce.spec.ECPublicKeySpec(ecPoint, ecSpec);
            keyFactory = KeyFactory.getInstance("ECDH", "SC");
            setServerPublicKey(keyFactory.generatePublic(ecPubKeySpec));
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidKeySpecException e) {
        } catch (Exception e) {}

    }

    /**
     * Returns Base64 ciphertext, or null if deriving the key or encrypting fails. decrypt needs
     * the same salt, profile code and u-code, and the same key pair, to reverse it.
     */
    public String encrypt(String data, String salt, String profileCode, String uCode) {
        String encryptedData = null;
        try {
            encryptedData = AESEncryptionHelper.EncryptWithKey(data, salt, getSharedKey(profileCode, uCode));
        } catch (Exception e) {}
        return encryptedData;
    }

    /**
     * Returns null when the key cannot be derived or the data does not decrypt under it.
     */
    public String decrypt(String data, String salt, String profileCode, String uCode) {
        String decryptedData = null;
        try {
            decryptedData = AESEncryptionHelper.DecryptWithKey(data, salt, getSharedKey(profileCode, uCode));
        } catch (Exception e) {}
        return decryptedData;
    }

    /**
     * Without a generator nothing happens and the current pair, possibly null, stays in place.
     */
    public void generateEncryptionKeys() {
        if(mECDHKeyPairGenerator != null) {
            mKeyPair = mECDHKeyPairGenerator.generateKeyPair();
        }
    }

    /**
     * Parses the Base64 PKCS#8 private key and runs one ECDH phase against the server's public
     * key. The secret is returned as lowercase hex, so the same pair and server key always give
     * the same seed.
     */
    private String generateSecret(String privKey) {
        KeyAgreement keyAgreement;
        // Stays null when there is no server key or the agreement fails, so nothing is encrypted
        // with a key made from an empty secret.
        String sharedSecret = null;
        try {
            keyAgreement = KeyAgreement.getInstance("ECDH", "SC");
            PrivateKey privateKey = convertPrivateKeyFromBase64PrivateKey(privKey);
            keyAgreement.init(privateKey);
            keyAgreement.doPhase(getServerPublicKey(), true);
            sharedSecret = getSharedSecretHexString(keyAgreement.generateSecret());
        } catch (Exception e) {}
        return sharedSecret;
    }

    private String getSharedSecretHexString(byte[] secret) {
        String sharedSecretHexString = HexConversion.toHex(secret).toLowerCase();
        return sharedSecretHexString;
    }

    public PublicKey getServerPublicKey() {
        return mServerPublicKey;
    }

    public void setServerPublicKey(PublicKey publicKey) {
        mServerPublicKey = publicKey;
    }

    public PublicKey getPublicKey() {
        return mKeyPair.getPublic();
    }

    public PrivateKey getPrivateKey() {
        return mKeyPair.getPrivate();
    }


    /**
     * Returns Base64 without line breaks, or an empty string when no pair is held; the null access
     * is caught.
     */
    public String getCurrentPublicKeybase64(){
        byte[] myPublicKeyOrig;
        byte[] myPublicKey;
        String myPublicKeyString = "";

        try {

            myPublicKeyOrig = mKeyPair.getPublic().getEncoded();
            myPublicKey = myPublicKeyOrig;

            // Drop the 23-byte X.509 header, leaving the raw EC point
            if(myPublicKeyOrig.length > 65)
                myPublicKey = Arrays.copyOfRange(myPublicKeyOrig, 23, myPublicKeyOrig.length);

            myPublicKeyString = Base64.encodeToString(myPublicKey, Base64.NO_WRAP);

        } catch (Exception e) {}

        return myPublicKeyString;
    }

    /**
     * Consults storage only when no pair is held, and generates a new pair when profileCode is
     * null or loading fails. A newly generated pair is not stored here; saveKeys must be called
     * for it to last. Returns an empty string if there is still no pair, and null if agreement
     * fails. A null key makes encrypt and decrypt return null.
     */
    private String getSharedKey(String profileCode, String uCode) {
        String sharedKey = "";
        if (mKeyPair == null) {
            if (profileCode == "" || profileCode == null || !loadKeys(profileCode, uCode)) {
                generateEncryptionKeys();
            }
        }
        if (mKeyPair != null) {
            String privKey = encodeToBase64String(getPrivateKey().getEncoded());
            sharedKey = generateSecret(privKey);
        }
        return sharedKey;
    }

    /**
     * Stores both keys as Base64 under uCode + profileCode followed by a fixed suffix; u-code "u1"
     * and profile "p1" give "u1p1kineticPlatformEncKeyPrv" for the private key. Each put is
     * committed synchronously. Returns false when no pair is held or no preferences exist.
     */
    public boolean saveKeys(String profileCode, String uCode) {
        boolean saveKeyStatus = false;
        try {
            String privKey = encodeToBase64String(getPrivateKey().getEncoded());
            String pubKey = encodeToBase64String(getPublicKey().getEncoded());
            String  multipleProfileKeySuffix = uCode + profileCode;
            mSharedPreferences.edit().putString(multipleProfileKeySuffix + KINETIC_PLATFORM_PRIV_KEY, privKey).commit();
            mSharedPreferences.edit().putString(multipleProfileKeySuffix + KINETIC_PLATFORM_PUB_KEY, pubKey).commit();
            saveKeyStatus = true;
        } catch (Exception e) {}
        return saveKeyStatus;
    }

    /**
     * Succeeds only when both stored strings decode into keys. Otherwise the current pair is left
     * unchanged and false is returned, so getSharedKey generates a new pair.
     */
    private Boolean loadKeys(String profileCode, String uCode) {
        PublicKey publicKey;
        PrivateKey privateKey;
        Boolean loadKeyStatus = false;
        try {
            String multipleProfileKeySuffix = uCode + profileCode;
            String publicKeyBase64Str = mSharedPreferences.getString(multipleProfileKeySuffix + KINETIC_PLATFORM_PUB_KEY, null);
            String privateKeyBase64Str = mSharedPreferences.getString(multipleProfileKeySuffix + KINETIC_PLATFORM_PRIV_KEY, null);
            publicKey = convertPublicKeyFromBase64PublicKey(publicKeyBase64Str);
            privateKey = convertPrivateKeyFromBase64PrivateKey(privateKeyBase64Str);
            if(publicKey != null && privateKey != null) {
                mKeyPair = new KeyPair(publicKey, privateKey);
                loadKeyStatus = true;
            }
        } catch (Exception e) {}
        return loadKeyStatus;
    }

    /**
     * Returns null for a missing or malformed string, because decoding and key-spec errors are
     * caught.
     */
    private PrivateKey convertPrivateKeyFromBase64PrivateKey(String privateKeyBase64Str) {
        PrivateKey pKey = null;
        try {
            byte[] privateKeyBytes = decodeFromBase64String(privateKeyBase64Str);
            KeyFactory keyFactory = KeyFactory.getInstance("ECDH", "SC");
            EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
            pKey = keyFactory.generatePrivate(privateKeySpec);
        } catch (Exception e) {}
        return pKey;
    }

    /**
     * Expects the X.509 encoding that saveKeys writes and returns null on any failure.
     */
    private PublicKey convertPublicKeyFromBase64PublicKey(String publicKeyBase64Str) {
        PublicKey pKey = null;
        try {
            byte[] publicKeyBytes = decodeFromBase64String(publicKeyBase64Str);
            KeyFactory keyFactory = KeyFactory.getInstance("ECDH", "SC");
            EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            pKey = keyFactory.generatePublic(publicKeySpec);
        } catch (Exception e) {}
        return pKey;
    }

    /**
     * Base64.DEFAULT may insert line breaks, and decodeFromBase64String accepts them. Null or
     * zero-length input gives an empty string.
     */
    private String encodeToBase64String(byte[] data) {
        String encodedStr = "";
        if(data != null && data.length != 0) {
            encodedStr = Base64.encodeToString(data, Base64.DEFAULT);
        }
        return encodedStr;
    }

    /**
     * Returns null for null input. Base64.decode throws IllegalArgumentException on malformed
     * text, and every caller here catches it.
     */
    private byte[] decodeFromBase64String(String base64Data) {
        byte[] decodedBytes = null;
        if(base64Data != null && base64Data != "") {
            decodedBytes = Base64.decode(base64Data, Base64.DEFAULT);
        }
        return decodedBytes;
    }
}
