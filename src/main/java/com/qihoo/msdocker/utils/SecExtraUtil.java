package com.qihoo.msdocker.utils;

import android.content.Intent;
import android.os.Parcelable;

/**
 * Extras read from an intent that another app sent: a value that cannot be unparcelled (a class
 * this process lacks, a malformed parcel) reads as absent instead of failing the reader.
 */
public class SecExtraUtil {

    public static Parcelable getParcelableExtra(Intent intent, String name) {
        try {
            return intent.getParcelableExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Parcelable[] getParcelableArrayExtra(Intent intent, String name) {
        try {
            return intent.getParcelableArrayExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static CharSequence getCharSequenceExtra(Intent intent, String name) {
        try {
            return intent.getCharSequenceExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
