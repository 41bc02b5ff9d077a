package com.dralerio.droidplugin.client;

import android.content.BroadcastReceiver;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import lanrovex.FieldAccessor;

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
    public int mType;
    public int mFlags;
    /** The framework's token of the broadcast, by which it is finished; a new one when the result had none. */
    public IBinder mToken;

    static final FieldAccessor<Integer> type = new FieldAccessor<>(BroadcastReceiver.PendingResult.class, "mType");
    static final FieldAccessor<Boolean> orderedHint = new FieldAccessor<>(BroadcastReceiver.PendingResult.class, "mOrderedHint");
    static final FieldAccessor<Boolean> initialStickyHint = new FieldAccessor<>(BroadcastReceiver.PendingResult.class, "mInitialStickyHint");
    static final FieldAccessor<IBinder> token = new FieldAccessor<>(BroadcastReceiver.PendingResult.class, "mToken");
    static final FieldAccessor<Integer> flags = new FieldAccessor<>(BroadcastReceiver.PendingResult.class, "mFlags");

    public PendingResultInfo() {
    }

    /**
     * The state of a receiver's pending result, to be finished later from buildPendingResult.
     */
    public PendingResultInfo(BroadcastReceiver.PendingResult result) {
        mResultCode = result.getResultCode();
        mResultData = result.getResultData();
        mResultExtras = result.getResultExtras(false);
        mOrderedHint = Boolean.TRUE.equals(orderedHint.get(result));
        mInitialStickyHint = Boolean.TRUE.equals(initialStickyHint.get(result));
        mSendingUser = result.getSendingUserId();
        Integer t = type.get(result);
        mType = t != null ? t : 0;
        Integer f = flags.get(result);
        mFlags = f != null ? f : 0;
        mToken = token.get(result);
        if (mToken == null) {
            mToken = new Binder();
        }
    }

    public BroadcastReceiver.PendingResult buildPendingResult() {
        return new BroadcastReceiver.PendingResult(mResultCode, mResultData, mResultExtras, mType, mOrderedHint,
                mInitialStickyHint, mToken, mSendingUser, mFlags);
    }

    protected PendingResultInfo(Parcel in) {
        mResultCode = in.readInt();
        mResultData = in.readString();
        mResultExtras = in.readBundle(getClass().getClassLoader());
        mOrderedHint = in.readInt() != 0;
        mInitialStickyHint = in.readInt() != 0;
        mSendingUser = in.readInt();
        mType = in.readInt();
        mFlags = in.readInt();
        mToken = in.readStrongBinder();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResultCode);
        dest.writeString(mResultData);
        dest.writeBundle(mResultExtras);
        dest.writeInt(mOrderedHint ? 1 : 0);
        dest.writeInt(mInitialStickyHint ? 1 : 0);
        dest.writeInt(mSendingUser);
        dest.writeInt(mType);
        dest.writeInt(mFlags);
        dest.writeStrongBinder(mToken);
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
