/*
 * Response of interface type 4 that carries a single rule string after the shared header.
 * writeToParcel writes interfaceType, errorNo, errorMsg and ruleData, and the Parcel constructor
 * reads ruleData after the base constructor has read the error fields.
 */
package com.bralemex.mspaysdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberRuleResponseResult extends BaseResponseResult implements Parcelable {
    public String ruleData = "";

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Called from BaseResponseResult.CREATOR once it has read type 4; super consumes errorNo and
     * errorMsg, leaving ruleData next in the parcel.
     */
    public MemberRuleResponseResult(Parcel in) {
        super(in);
        ruleData = in.readString();
    }

    public static final Creator<MemberRuleResponseResult> CREATOR = new Creator<MemberRuleResponseResult>() {
        @Override
        public MemberRuleResponseResult createFromParcel(Parcel in) {
            return new MemberRuleResponseResult(in);
        }

        @Override
        public MemberRuleResponseResult[] newArray(int size) {
            return new MemberRuleResponseResult[size];
        }
    };

    @Override
    public String toString() {
        return "MemberRuleResponseResult{" +
                "ruleData='" + ruleData + '\'' +
                ", errorNo=" + errorNo +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The header comes first so the base CREATOR can read type 4 before this class's field.
        dest.writeInt(interfaceType);
        dest.writeInt(errorNo);
        dest.writeString(errorMsg);
        dest.writeString(ruleData);
    }
}
