/*
 * Base result type for payment SDK responses, moved across processes as a Parcel. Every parcel
 * begins with interfaceType, errorNo and errorMsg in that order; subclasses write those three and
 * then their own fields. CREATOR reads the leading type, picks the subclass whose Parcel
 * constructor reads the rest, and stores the type on the result, so a reader must use this CREATOR
 * for the header to line up.
 */
package com.bralemex.mspaysdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseResponseResult implements Parcelable {

    public int errorNo = -1; /* 错误码 */
    public String errorMsg = "";/* 错误描述 */
    public int interfaceType = -1;/*当前回调数据接口类型*/

    public BaseResponseResult() {
    }

    /**
     * Expects the leading interfaceType to have been read already by CREATOR; it reads only
     * errorNo and errorMsg, and interfaceType stays -1 until CREATOR sets it.
     */
    public BaseResponseResult(Parcel in) {
        errorNo = in.readInt();
        errorMsg = in.readString();
    }

    @Override
    public String toString() {
        return "BaseResponseResult{" +
                "errorNo=" + errorNo +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type goes first because createFromParcel must read it before choosing which
        // constructor reads the rest.
        dest.writeInt(interfaceType);
        dest.writeInt(errorNo);
        dest.writeString(errorMsg);
    }

    public static final Creator<BaseResponseResult> CREATOR = new Creator<BaseResponseResult>() {
        @Override
        public BaseResponseResult createFromParcel(Parcel in) {
            // 优先通过interfaceType构建返回值
            int type = in.readInt();
            BaseResponseResult result = null;
            // Each known type selects a subclass, e.g. 2 gives MemberCardResponseResult and 8
            // gives MemberContractInfoResult; any other value, including the default -1, builds a
            // plain BaseResponseResult that reads only the error fields.
            if (type == 4) {
                result = new MemberRuleResponseResult(in);
            } else if (type == 6) {
                result = new CreateOrderResponseResult(in);
            } else if (type == 1) {
                result = new MemberInfoResponseResult(in);
            } else if (type == 3) {
                result = new OrderListResponseResult(in);
            } else if (type == 2) {
                result = new MemberCardResponseResult(in);
            } else if (type == 5) {
                result = new OrderPayStatusResponseResult(in);
            } else if (type == 7) {
                result = new PayResponseResult(in);
            } else if (type == 13) {
                result = new OriginRequestResponse(in);
            } else if (type == 8) {
                result = new MemberContractInfoResult(in);
            } else if (type == 9){
                result = new MemberCouponResponse(in);
            }else if (type == 10){
                result = new CouponCodeResponse(in);
            }else if (type == 11){
                result = new ReceiveCouponResponse(in);
            }
            else {
                result = new BaseResponseResult(in);
            }
            // The type read from the parcel is stored on the result, since the Parcel constructors
            // do not set it.
            result.interfaceType = type;
            return result;
        }

        @Override
        public BaseResponseResult[] newArray(int size) {
            return new BaseResponseResult[size];
        }
    };
}
