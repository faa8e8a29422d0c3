/*
 * Built either from a JSON coupon or from a Parcel, so it can travel in Intents. Both amounts are
 * ints, so optInt drops any fraction: a threshold of 5.5 becomes 5.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A coupon: "满threshold减discount", both in yuan.
 */
public class CouponInfo implements Parcelable {

    private final String id;
    private final int threshold;
    private final int discount;

    /**
     * Missing keys give an empty id and 0 for both amounts.
     */
    public CouponInfo(JSONObject json) {
        id = json.optString("id");
        threshold = json.optInt("threshold");
        discount = json.optInt("discount");
    }

    /**
     * Must read in writeToParcel's order: id, threshold, discount.
     */
    protected CouponInfo(Parcel in) {
        id = in.readString();
        threshold = in.readInt();
        discount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(threshold);
        dest.writeInt(discount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CouponInfo> CREATOR = new Creator<CouponInfo>() {
        @Override
        public CouponInfo createFromParcel(Parcel in) {
            return new CouponInfo(in);
        }

        @Override
        public CouponInfo[] newArray(int size) {
            return new CouponInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public int getThreshold() {
        return threshold;
    }

    public int getDiscount() {
        return discount;
    }
}
