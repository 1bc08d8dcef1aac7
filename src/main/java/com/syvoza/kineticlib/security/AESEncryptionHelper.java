/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The 256-bit key is
 * derived from a seed string and a salt by PBKDF2 with SHA-256 and 1000 iterations. Both
 * directions derive the key the same way and use the same IV, so decryption needs the same salt
 * and seed that encryption used. Ciphertext travels as Base64 without line breaks. The cipher is
 * requested from the provider registered as "SC", which must be installed first; DataEncryptor's
 * argument-taking constructors register it when it is absent.
 */
package com.syvoza.kineticlib.security;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.PBEParametersGenerator;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;

public class AESEncryptionHelper
{
    public static final int PKCS5ITERATIONS = 1000;
    public static final int PKCS5KEYSIZEBITS = 256;
    public static final int IVSIZE = 16;

    /**
     * The seed's characters become UTF-8 bytes for the PBKDF2 password. The salt's bytes come from
     * the platform default charset, and the cleartext is encoded as UTF-8. Because the IV is fixed
     * at 16 zero bytes, the same cleartext, salt and seed always give the same Base64 output.
     */
    public static String EncryptWithKey (String cleartext, String salt, String seed)throws Exception {

        char[] pbkdf2PasswordInHex = seed.toCharArray();

        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
        generator.init(
                PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(pbkdf2PasswordInHex), salt.getBytes(),
                PKCS5ITERATIONS);
        // Asking for 256 bits yields a KeyParameter holding 32 key bytes and no IV.
        KeyParameter key = (KeyParameter)generator.generateDerivedMacParameters(PKCS5KEYSIZEBITS);
        byte[] keyBytes = key.getKey();
        byte[] input = cleartext.getBytes("UTF-8");
        byte[] iv = new byte[IVSIZE];
        Arrays.fill(iv, (byte) 0x00);
        byte[] ciphertext = encrypt(keyBytes, iv, input);
        String cipherTextBase64 = Base64.encodeToString(ciphertext, Base64.NO_WRAP);

        return cipherTextBase64;
    }

    /**
     * Mirrors EncryptWithKey with the same derivation and IV, then Base64-decodes and decrypts.
     * The plaintext bytes are turned into a String with the platform default charset. A wrong seed
     * or salt usually shows up as a padding exception from doFinal, which reaches the caller.
     */
    public static String DecryptWithKey (String encryptedBase64, String salt, String seed)throws Exception {

        char[] pbkdf2PasswordInHex = seed.toCharArray();

        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
        generator.init(
                PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(pbkdf2PasswordInHex), salt.getBytes(),
                PKCS5ITERATIONS);
        KeyParameter key = (KeyParameter)generator.generateDerivedMacParameters(PKCS5KEYSIZEBITS);
        byte[] keyBytes = key.getKey();
        byte[] enc = Base64.decode(encryptedBase64, Base64.NO_WRAP);
        byte[] iv = new byte[IVSIZE];
        Arrays.fill(iv, (byte) 0x00);
        byte[] decrypted = decrypt(keyBytes, iv, enc);
        return new String(decrypted);
    }

    private static byte[] encrypt(byte[] raw, byte[] iv, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "SC");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decrypt(byte[] raw, byte[] iv, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "SC");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

}
