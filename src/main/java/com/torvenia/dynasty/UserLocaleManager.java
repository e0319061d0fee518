/*
 * Reads the default locale on every call, so the result follows later locale changes.
 */
package com.torvenia.dynasty;

import java.util.Locale;

public class UserLocaleManager {
    /**
     * @return The country code of the device's default locale.
     */
    public static String getUserLocaleCode(){
        return Locale.getDefault().getCountry();
    }
}
