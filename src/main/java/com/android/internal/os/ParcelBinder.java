package com.android.internal.os;

import android.os.IBinder;
import android.os.Parcel;

import com.qihoo.plugin.PluginBinderCursor;

/**
 * A binder carried in a Bundle (the calling activity's token of a clone's PendingIntent start),
 * parcelled as PluginBinderCursor's binder is.
 */
public class ParcelBinder extends PluginBinderCursor.BinderParcelable {

    public ParcelBinder(IBinder binder) {
        super(binder);
    }

    public IBinder getIbinder() {
        return binder;
    }

    public static final Creator<ParcelBinder> CREATOR = new Creator<ParcelBinder>() {
        public ParcelBinder createFromParcel(Parcel source) {
            return new ParcelBinder(source.readStrongBinder());
        }

        public ParcelBinder[] newArray(int size) {
            return new ParcelBinder[size];
        }
    };
}
