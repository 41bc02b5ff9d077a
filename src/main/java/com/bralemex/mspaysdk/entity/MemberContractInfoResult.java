/*
 * Response of interface type 8 describing a membership payment contract: remaining fee, payment
 * times, status, membership type and subscription terms, price type, descriptions, deduction
 * capability, channel and end time. writeToParcel puts the shared header (interfaceType, errorNo,
 * errorMsg) first and then sixteen fields; the Parcel constructor reads the same sixteen fields
 * after the base constructor has read the error fields. The strings have no default, so they stay
 * null unless set or read from a parcel, and a null written by writeString comes back as null.
 */
package com.bralemex.mspaysdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberContractInfoResult extends BaseResponseResult implements Parcelable {
    public String remainFee; /* 剩余服务金额 */
    public String nextPayTime; /* 下一扣款时间 */
    public int status; /* 代扣状态 */
    public int memberType; /* 会员类型 */

    public int functionMember; /* 是否是功能会员 */
    public int subscribeTime; /* 订阅期数 */
    public int onSaleTime;
    public int subscribeType;
    public int subscribeCycle; /* 订阅周期时间单位 */
    public String memberDesc;
    public int priceType; /* 会员价格类型 */
    public String customDesc; /* 自定义描述 */
    public int daiKouStatus; /* 代扣能力 */
    public String lastPayTime; /* 前一扣款时间 */
    public String channelType; /* 支持代扣的渠道 */
    public String endTime; /* 会员到期时间 */

    /**
     * Unlike the base toString, this one also prints interfaceType, so it shows which dispatch
     * created the object.
     */
    @Override
    public String toString() {
        return "MemberContractInfoResult{" +
                "remainFee='" + remainFee + '\'' +
                ", nextPayTime='" + nextPayTime + '\'' +
                ", status=" + status +
                ", memberType=" + memberType +
                ", functionMember=" + functionMember +
                ", subscribeTime=" + subscribeTime +
                ", onSaleTime=" + onSaleTime +
                ", subscribeType=" + subscribeType +
                ", subscribeCycle=" + subscribeCycle +
                ", memberDesc='" + memberDesc + '\'' +
                ", priceType=" + priceType +
                ", customDesc='" + customDesc + '\'' +
                ", daiKouStatus=" + daiKouStatus +
                ", lastPayTime='" + lastPayTime + '\'' +
                ", channelType='" + channelType + '\'' +
                ", endTime='" + endTime + '\'' +
                ", errorNo=" + errorNo +
                ", errorMsg='" + errorMsg + '\'' +
                ", interfaceType=" + interfaceType +
                '}';
    }

    /**
     * The read order is remainFee, nextPayTime, status, memberType, functionMember, subscribeTime,
     * onSaleTime, subscribeType, subscribeCycle, memberDesc, priceType, customDesc, daiKouStatus,
     * lastPayTime, channelType, endTime; it must match writeToParcel field for field, because a
     * parcel has no field names and a misplaced read shifts every later value.
     */
    public MemberContractInfoResult(Parcel in) {
        super(in);
        remainFee = in.readString();
        nextPayTime = in.readString();
        status = in.readInt();
        memberType = in.readInt();
        functionMember = in.readInt();
        subscribeTime = in.readInt();
        onSaleTime = in.readInt();
        subscribeType = in.readInt();
        subscribeCycle = in.readInt();
        memberDesc = in.readString();
        priceType = in.readInt();
        customDesc = in.readString();
        daiKouStatus = in.readInt();
        lastPayTime = in.readString();
        channelType = in.readString();
        endTime = in.readString();
    }

    /**
     * Builds straight from the Parcel constructor; the header-first layout written below is read
     * correctly through BaseResponseResult.CREATOR, which consumes the type beforehand.
     */
    public static final Creator<MemberContractInfoResult> CREATOR = new Creator<MemberContractInfoResult>() {
        @Override
        public MemberContractInfoResult createFromParcel(Parcel in) {
            return new MemberContractInfoResult(in);
        }

        @Override
        public MemberContractInfoResult[] newArray(int size) {
            return new MemberContractInfoResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Header first so BaseResponseResult.CREATOR reads 8 and picks this class; the remaining
        // writes follow the constructor's read order.
        dest.writeInt(interfaceType);
        dest.writeInt(errorNo);
        dest.writeString(errorMsg);
        dest.writeString(remainFee);
        dest.writeString(nextPayTime);
        dest.writeInt(status);
        dest.writeInt(memberType);
        dest.writeInt(functionMember);
        dest.writeInt(subscribeTime);
        dest.writeInt(onSaleTime);
        dest.writeInt(subscribeType);
        dest.writeInt(subscribeCycle);
        dest.writeString(memberDesc);
        dest.writeInt(priceType);
        dest.writeString(customDesc);
        dest.writeInt(daiKouStatus);
        dest.writeString(lastPayTime);
        dest.writeString(channelType);
        dest.writeString(endTime);
    }
}
