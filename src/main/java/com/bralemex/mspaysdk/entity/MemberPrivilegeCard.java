/*
 * Parcelable card for one membership privilege: type, icon, title, text, click action, sort order,
 * rule number and two flag values. writeToParcel and the Parcel constructor handle the nine fields
 * in the same order, and MemberCardInfo reads lists of these cards through CREATOR. The
 * no-argument constructor keeps the declared defaults of -1 and empty strings.
 */
package com.bralemex.mspaysdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberPrivilegeCard implements Parcelable {
    public int cardType = -1;  /* 会员专享资格类型 */
    public String icon = ""; /* 会员专享资格图标 */
    public String title = ""; /* 会员专享资格名称 */
    public String text = ""; /* 会员专享资格描述 */
    public String action = ""; /* 会员专享资格点击事件 */
    public int sortId = -1;
    public int ruleNum = -1;
    public int functionMember; /* 是否是功能会员 */
    public int showForUser;

    public MemberPrivilegeCard() {
    }

    @Override
    public String toString() {
        return "MemberPrivilegeCard{" +
                "cardType=" + cardType +
                ", icon='" + icon +
                ", title='" + title +
                ", text='" + text +
                ", action='" + action +
                ", sortId=" + sortId +
                ", ruleNum=" + ruleNum +
                ", functionMember=" + functionMember +
                ", showForUser=" + showForUser +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is cardType, icon, title, text, action, sortId, ruleNum, functionMember,
        // showForUser; the constructor below reads exactly this sequence.
        dest.writeInt(cardType);
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(action);
        dest.writeInt(sortId);
        dest.writeInt(ruleNum);
        dest.writeInt(functionMember);
        dest.writeInt(showForUser);
    }

    public static final Creator<MemberPrivilegeCard> CREATOR = new Creator<MemberPrivilegeCard>() {
        @Override
        public MemberPrivilegeCard createFromParcel(Parcel in) {
            return new MemberPrivilegeCard(in);
        }

        @Override
        public MemberPrivilegeCard[] newArray(int size) {
            return new MemberPrivilegeCard[size];
        }
    };

    /**
     * Every field is overwritten from the parcel, so the declared defaults do not survive reading;
     * a null string written above comes back as null.
     */
    public MemberPrivilegeCard(Parcel in) {
        cardType = in.readInt();
        icon = in.readString();
        title = in.readString();
        text = in.readString();
        action = in.readString();
        sortId = in.readInt();
        ruleNum = in.readInt();
        functionMember = in.readInt();
        showForUser = in.readInt();
    }
}
