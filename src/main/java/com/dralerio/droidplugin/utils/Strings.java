package com.dralerio.droidplugin.utils;

/**
 * Where the code resolves the strings it keeps hidden. Those strings are not decoded here: the
 * literals the code passes are empty, and resolve hands back what it is given.
 */
public class Strings {

    public static String resolve(String value) {
        return value;
    }
}
