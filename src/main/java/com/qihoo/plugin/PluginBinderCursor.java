/*
 * Carries a single binder across a content provider query by storing it as a Parcelable in the
 * cursor's extras bundle. The cursor itself has one column named "name" and no rows. getCursor
 * builds the wrapper on the provider side, and getBinder reads the binder back from the cursor the
 * caller receives.
 */
package com.qihoo.plugin;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cursor that carries a binder in its extras.
 */
public class PluginBinderCursor extends MatrixCursor {
    public static final String[] COLUMNS = new String[]{"name"};
    public final Bundle extras = new Bundle();


    public PluginBinderCursor(String[] columnNames, IBinder binder) {
        super(columnNames);
        if (binder != null) {
            extras.putParcelable("binder", new BinderParcelable(binder));
        }
    }

    public static IBinder getBinder(Cursor cursor) {
        IBinder binder = null;
        Bundle extras = cursor.getExtras();
        // The class loader is set before reading so the bundle can recreate BinderParcelable.
        // getExtras must not return null here, or this call throws.
        extras.setClassLoader(PluginBinderCursor.class.getClassLoader());
        BinderParcelable parcelable = extras.getParcelable("binder");
        if (parcelable != null) {
            binder = parcelable.binder;
        }
        return binder;
    }

    public static Cursor getCursor(IBinder binder) {
        Cursor cursor = new PluginBinderCursor(COLUMNS, binder);
        return cursor;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public static class BinderParcelable implements Parcelable {

        public IBinder binder;

        public BinderParcelable(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the binder is written, as a strong binder, so the receiving side gets a live
            // reference, which the Parcel constructor reads back.
            dest.writeStrongBinder(binder);
        }

        public static final Creator<BinderParcelable> CREATOR = new Creator<BinderParcelable>() {
            public BinderParcelable createFromParcel(Parcel source) {
                return new BinderParcelable(source);
            }

            public BinderParcelable[] newArray(int size) {
                return new BinderParcelable[size];
            }
        };

        public BinderParcelable(Parcel source) {
            binder = source.readStrongBinder();
        }

        public BinderParcelable() {
        }

    }

}
