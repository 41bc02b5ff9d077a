/*
 * Response of interface type 2: a card id, the payment methods it supports and a list of
 * membership cards. writeToParcel puts the shared header first and then cardId, paymentMethods and
 * memberCardList, and the Parcel constructor reads the same fields after the base constructor has
 * taken the error fields.
 */
package com.bralemex.mspaysdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MemberCardResponseResult extends BaseResponseResult implements Parcelable {
    public List<MemberCardInfo> memberCardList = new ArrayList<>();

    public String cardId = "";

    public String[] paymentMethods; //表示 CardId 对应的支持支付方式

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * When read through BaseResponseResult.CREATOR the type is already consumed, so super reads
     * errorNo and errorMsg before the fields of this class.
     */
    public MemberCardResponseResult(Parcel in) {
        super(in);
        cardId = in.readString();
        // A null array written by writeStringArray is read back as null.
        paymentMethods = in.createStringArray();
        memberCardList = in.createTypedArrayList(MemberCardInfo.CREATOR);
    }

    public static final Creator<MemberCardResponseResult> CREATOR = new Creator<MemberCardResponseResult>() {
        @Override
        public MemberCardResponseResult createFromParcel(Parcel in) {
            return new MemberCardResponseResult(in);
        }

        @Override
        public MemberCardResponseResult[] newArray(int size) {
            return new MemberCardResponseResult[size];
        }
    };

    @Override
    public String toString() {
        return "MemberCardResponseResult{" +
                "memberCardList=" + memberCardList +
                ", paymentMethods=" + Arrays.toString(paymentMethods) +
                ", cardID=" + cardId +
                ", errorNo=" + errorNo +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The header is written in the base class order so BaseResponseResult.CREATOR can read
        // type 2 and dispatch here.
        dest.writeInt(interfaceType);
        dest.writeInt(errorNo);
        dest.writeString(errorMsg);
        dest.writeString(cardId);
        dest.writeStringArray(paymentMethods);
        dest.writeTypedList(memberCardList);
    }
}
