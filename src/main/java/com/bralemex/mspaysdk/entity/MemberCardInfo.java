/*
 * Parcelable description of one membership type: its id and name, sort order and flags, plus lists
 * of price cards and privilege cards. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, with each list written by writeTypedList and read back through the
 * card class's CREATOR; the two methods must change together. There is no no-argument constructor,
 * so instances come only from a parcel.
 */
package com.bralemex.mspaysdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MemberCardInfo implements Parcelable {
    /**
     * Defaults of -1 and "" apply only to instances not built from a parcel; the Parcel
     * constructor overwrites every field.
     */
    public int memberType = -1;  /* 会员类型 */
    public String memberTypeDec = "";  /* 会员类型名称 */
    public int sortId = -1;
    public int functionMember;  /* 是否是用户的功能会员 */
    public int showForUser;

    public List<MemberPriceCard> memberPrices = new ArrayList<>();

    public List<MemberPrivilegeCard> memberCards = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    public MemberCardInfo(Parcel in) {
        memberType = in.readInt();
        memberTypeDec = in.readString();
        sortId = in.readInt();
        functionMember = in.readInt();
        showForUser = in.readInt();
        // These lists replace the empty defaults; a list written as null comes back as null, not
        // empty.
        memberPrices = in.createTypedArrayList(MemberPriceCard.CREATOR);
        memberCards = in.createTypedArrayList(MemberPrivilegeCard.CREATOR);
    }

    /**
     * MemberCardResponseResult uses this CREATOR to read its memberCardList.
     */
    public static final Creator<MemberCardInfo> CREATOR = new Creator<MemberCardInfo>() {
        @Override
        public MemberCardInfo createFromParcel(Parcel in) {
            return new MemberCardInfo(in);
        }

        @Override
        public MemberCardInfo[] newArray(int size) {
            return new MemberCardInfo[size];
        }
    };

    @Override
    public String toString() {
        return "MemberCardInfo{" +
                "memberType=" + memberType +
                ",memberTypeDec=" + memberTypeDec +
                ",sortID=" + sortId +
                ",functionMember=" + functionMember +
                ",showForUser=" + showForUser +
                ", memberPrices=" + memberPrices +
                ", memberCards=" + memberCards +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(memberType);
        dest.writeString(memberTypeDec);
        dest.writeInt(sortId);
        dest.writeInt(functionMember);
        dest.writeInt(showForUser);
        // Prices are written before privilege cards, matching the read order in the constructor.
        dest.writeTypedList(memberPrices);
        dest.writeTypedList(memberCards);
    }
}
