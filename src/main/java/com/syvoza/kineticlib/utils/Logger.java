/*
 * Writes a long string to the debug log in chunks of at most 1000 characters, tagging the first
 * chunk with the given tag and each later chunk with a fixed continuation tag.
 */
package com.syvoza.kineticlib.utils;

import android.util.Log;

public class Logger {

    public static void printLongStr(String tag, String veryLongStr) {

        int maxLogSize = 1000;
        for (int i = 0; i <= veryLongStr.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > veryLongStr.length() ? veryLongStr.length() : end;
            if(i == 0) {
                Log.d(tag, veryLongStr.substring(start, end));
            } else {
                Log.d("----contd-----", veryLongStr.substring(start, end));
            }
        }
    }
}
