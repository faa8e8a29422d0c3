/*
 * Holds one order's fields and crosses to the pay screen as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the same eleven values, from money to isUseSubsidy, in the same
 * order and with the same types. If one side differs, every later field comes back shifted or
 * mistyped. A new field has to be added at the same position in both.
 */
package com.brivivia.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivivia.sdk.common.utils.UiUtils;

/**
 * One channel order. Money is in cents.
 */
public class PayInfo implements Parcelable {

    private int money;
    private int buyNum;
    private String orderId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String ext;
    /**
     * Starts as an empty string rather than null, so an order with no coupon returns empty from
     * getCoupon unless a caller sets null.
     */
    private String coupon = "";
    private int isUseSubsidy;

    public PayInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes. readString gives back null for a null string,
     * so unset fields stay null after the trip.
     */
    protected PayInfo(Parcel in) {
        money = in.readInt();
        buyNum = in.readInt();
        orderId = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        roleLevel = in.readString();
        serverId = in.readString();
        serverName = in.readString();
        ext = in.readString();
        coupon = in.readString();
        isUseSubsidy = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(money);
        dest.writeInt(buyNum);
        dest.writeString(orderId);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(roleLevel);
        dest.writeString(serverId);
        dest.writeString(serverName);
        dest.writeString(ext);
        dest.writeString(coupon);
        dest.writeInt(isUseSubsidy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this, so that the Intent extra can be rebuilt as a PayInfo.
     */
    public static final Creator<PayInfo> CREATOR = new Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel in) {
            return new PayInfo(in);
        }

        @Override
        public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }
    };

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    /**
     * Formatting is left to UiUtils.formatYuan, and the stored value stays in cents.
     */
    public String getMoneyYuan() {
        return UiUtils.formatYuan(money);
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public int getIsUseSubsidy() {
        return isUseSubsidy;
    }

    public void setIsUseSubsidy(int isUseSubsidy) {
        this.isUseSubsidy = isUseSubsidy;
    }
}
