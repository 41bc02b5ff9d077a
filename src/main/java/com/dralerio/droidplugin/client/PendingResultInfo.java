package com.dralerio.droidplugin.client;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result state of an ordered or sticky broadcast, carried with a broadcast that the engine
 * routes to a clone's receiver so the receiver sees what the sender set.
 */
public class PendingResultInfo implements Parcelable {
    public int mResultCode;
    public String mResultData;
    public Bundle mResultExtras;
    public boolean mOrderedHint;
    public boolean mInitialStickyHint;
    public int mSendingUser;

    public PendingResultInfo() {
    }

    protected PendingResultInfo(Parcel in) {
        mResultCode = in.readInt();
        mResultData = in.readString();
        mResultExtras = in.readBundle(getClass().getClassLoader());
        mOrderedHint = in.readInt() != 0;
        mInitialStickyHint = in.readInt() != 0;
        mSendingUser = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResultCode);
        dest.writeString(mResultData);
        dest.writeBundle(mResultExtras);
        dest.writeInt(mOrderedHint ? 1 : 0);
        dest.writeInt(mInitialStickyHint ? 1 : 0);
        dest.writeInt(mSendingUser);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PendingResultInfo> CREATOR = new Creator<PendingResultInfo>() {
        @Override
        public PendingResultInfo createFromParcel(Parcel in) {
            return new PendingResultInfo(in);
        }

        @Override
        public PendingResultInfo[] newArray(int size) {
            return new PendingResultInfo[size];
        }
    };
}
