package com.dralerio.droidplugin.utils;

/**
 * NOT a decoder. The engine's code hides a string behind AesDecryptor.decrypt; no decoding is
 * written here, by the project's rule on hidden strings. decrypt returns its argument unchanged.
 */
public class AesDecryptor {

    public static String decrypt(String text) {
        return text;
    }
}
