/*
 * Sets the JVM default locale to ru_RU and expects UserLocaleManager.getUserLocaleCode() to return
 * its country, RU. It restores the former default even when the assertion fails.
 */
package com.torvenia.dynasty;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class UserLocaleManagerTest {
    @Test
    public void countryCodeComesFromTheDefaultLocale() {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("ru", "RU"));
            assertEquals("RU", UserLocaleManager.getUserLocaleCode());
        } finally {
            Locale.setDefault(before);
        }
    }
}
