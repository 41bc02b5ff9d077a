package com.dralerio.droidplugin.core;

import android.database.Cursor;
import android.os.Bundle;

public class CursorUtils {

    /**
     * The first row of the cursor as a Bundle, one entry per column by its type; an empty Bundle
     * when the cursor has no row.
     */
    public static Bundle toBundle(Cursor cursor) {
        Bundle bundle = new Bundle();
        if (!cursor.moveToFirst()) {
            return bundle;
        }
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    long value = cursor.getLong(i);
                    if (value == (int) value) {
                        bundle.putInt(name, (int) value);
                    } else {
                        bundle.putLong(name, value);
                    }
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    bundle.putDouble(name, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    bundle.putString(name, cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    bundle.putByteArray(name, cursor.getBlob(i));
                    break;
                default:
                    break;
            }
        }
        return bundle;
    }
}
