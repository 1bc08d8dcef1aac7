/*
 * Converts a byte array to uppercase hex, two characters per byte, high nibble first.
 */
package com.syvoza.kineticlib.utils;

/**
 * Turns bytes into their hexadecimal text, two digits a byte.
 */
public class HexConversion {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking after the shift drops sign extension: byte -1 gives indexes 15 and 15, so
            // "FF".
            hex.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return hex.toString();
    }
}
