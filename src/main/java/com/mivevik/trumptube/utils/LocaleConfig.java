/*
 * Holds a fixed array of locale codes, mixing language and region codes.
 */
package com.mivevik.trumptube.utils;

public class LocaleConfig {
    public final static String[] locales = new String[]{"en", "DE", "ES", "IN", "hi", "PT", "BR", "RU", "TR", "VN", "vi", "CN", "zh", "zh_TW"};
}
