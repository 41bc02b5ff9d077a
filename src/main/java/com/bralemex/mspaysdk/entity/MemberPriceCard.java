/*
 * Parcelable card for one membership renewal price: index, subscription type and cycle, fees
 * before and after discount, sort order, price type, labels and descriptions, and the payment
 * methods for auto-renew. writeToParcel and the Parcel constructor handle the same seventeen
 * fields in the same order, which is not the declaration order. MemberCardInfo reads lists of
 * these cards through CREATOR.
 */
package com.bralemex.mspaysdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会员续费金额卡片
 */
public class MemberPriceCard implements Parcelable {
    /**
     * Field defaults (-1, "" and priceType 1) hold only for instances made with the no-argument
     * constructor; a parcel overwrites all of them.
     */
    public int index = -1;  /* 当前角标 */
    public int subscribeType = -1;
    public int subscribeCycle = -1; /* 订阅周期时间单位 */
    public String totalFee = ""; /* 未优惠前原价 */
    public String realFee = ""; /* 优惠后交易金额 */
    public int sortId = -1;
    public int priceType = 1; /* 会员价格类型 */
    public String tableTitle = "";
    public String subscribeDesc = "";
    public String customDesc = ""; /* 自定义描述 */
    public String remainFee = "";
    public int onSaleTime;
    public int subscribeTime; /* 订阅期数 */
    public int ruleNum;
    public int functionMember; /* 是否是功能会员 */
    public String[] autoFeePayments; /* 自动代扣会员的代扣方式 */
    public int showForUser;

    public MemberPriceCard() {
    }

    @Override
    public String toString() {
        return "MemberPriceCard{" +
                "index=" + index +
                ", subscribeType=" + subscribeType +
                ", subscribeCycle=" + subscribeCycle +
                ", totalFee='" + totalFee +
                ", realFee='" + realFee +
                ", sortId=" + sortId +
                ", priceType=" + priceType +
                ", tableTitle=" + tableTitle +
                ", onSaleTime=" + onSaleTime +
                ", subscribeTime=" + subscribeTime +
                ", ruleNum=" + ruleNum +
                ", functionMember=" + functionMember +
                ", autoFeePayments=" + java.util.Arrays.toString(autoFeePayments) +
                ", customDesc=" + customDesc +
                ", showForUser=" + showForUser +
                ", remainFee=" + remainFee +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // subscribeDesc is written after ruleNum, and customDesc, showForUser and remainFee come
        // last; the constructor below follows this order, not the declaration order.
        dest.writeInt(index);
        dest.writeInt(subscribeType);
        dest.writeInt(subscribeCycle);
        dest.writeString(totalFee);
        dest.writeString(realFee);
        dest.writeInt(sortId);
        dest.writeInt(priceType);
        dest.writeString(tableTitle);
        dest.writeInt(onSaleTime);
        dest.writeInt(subscribeTime);
        dest.writeInt(ruleNum);
        dest.writeString(subscribeDesc);
        dest.writeInt(functionMember);
        // writeStringArray records a null array so createStringArray in the constructor returns
        // null for it.
        dest.writeStringArray(autoFeePayments);
        dest.writeString(customDesc);
        dest.writeInt(showForUser);
        dest.writeString(remainFee);
    }

    public static final Creator<MemberPriceCard> CREATOR = new Creator<MemberPriceCard>() {
        @Override
        public MemberPriceCard createFromParcel(Parcel in) {
            return new MemberPriceCard(in);
        }

        @Override
        public MemberPriceCard[] newArray(int size) {
            return new MemberPriceCard[size];
        }
    };

    /**
     * Reads the seventeen fields in the order writeToParcel writes them; inserting or moving a
     * field in one method alone shifts every value after it.
     */
    public MemberPriceCard(Parcel in) {
        index = in.readInt();
        subscribeType = in.readInt();
        subscribeCycle = in.readInt();
        totalFee = in.readString();
        realFee = in.readString();
        sortId = in.readInt();
        priceType = in.readInt();
        tableTitle = in.readString();
        onSaleTime = in.readInt();
        subscribeTime = in.readInt();
        ruleNum = in.readInt();
        subscribeDesc = in.readString();
        functionMember = in.readInt();
        autoFeePayments = in.createStringArray();
        customDesc = in.readString();
        showForUser = in.readInt();
        remainFee = in.readString();
    }
}
