/*
 * Holds one red packet record: its id, owning user id, explanation text, deduct amount, type,
 * minimum-use amount, expiry, status, and creation and update times. It implements Parcelable so
 * it can be passed between Android components. writeToParcel and the protected Parcel constructor
 * handle the same ten fields in the same order. Boxed Long and Double fields go through writeValue
 * and readValue so null survives the round trip, while Strings use writeString and readString.
 */
package com.quarilor.consumer_android.Entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Packet  implements Parcelable {

    private   Long  id;
    private   String  userId;
    private   String  redPacketExplain;
    /**
     * deductMoney and useConditionMoney are nullable Doubles. This class never compares them or
     * checks expiryTime against anything; it only stores them.
     */
    private Double deductMoney;
    private   String  redPacketType;
    private Double useConditionMoney;
    private Long expiryTime;
    private   String  redPacketStatus;
    private Long createTime;
    private Long updateTime;

    @Override
    public String toString() {
        return "Packet{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", redPacketExplain='" + redPacketExplain + '\'' +
                ", deductMoney=" + deductMoney +
                ", redPacketType='" + redPacketType + '\'' +
                ", useConditionMoney=" + useConditionMoney +
                ", expiryTime=" + expiryTime +
                ", redPacketStatus='" + redPacketStatus + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRedPacketExplain() {
        return redPacketExplain;
    }

    public void setRedPacketExplain(String redPacketExplain) {
        this.redPacketExplain = redPacketExplain;
    }

    public Double getDeductMoney() {
        return deductMoney;
    }

    public void setDeductMoney(Double deductMoney) {
        this.deductMoney = deductMoney;
    }

    public String getRedPacketType() {
        return redPacketType;
    }

    public void setRedPacketType(String redPacketType) {
        this.redPacketType = redPacketType;
    }

    public Double getUseConditionMoney() {
        return useConditionMoney;
    }

    public void setUseConditionMoney(Double useConditionMoney) {
        this.useConditionMoney = useConditionMoney;
    }

    public Long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(Long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getRedPacketStatus() {
        return redPacketStatus;
    }

    public void setRedPacketStatus(String redPacketStatus) {
        this.redPacketStatus = redPacketStatus;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Packet() {
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Makes ten writes in declaration order, and each must line up with the read in the same
     * position in Packet(Parcel). Reordering one side alone shifts every later value into the
     * wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.userId);
        dest.writeString(this.redPacketExplain);
        dest.writeValue(this.deductMoney);
        dest.writeString(this.redPacketType);
        dest.writeValue(this.useConditionMoney);
        dest.writeValue(this.expiryTime);
        dest.writeString(this.redPacketStatus);
        dest.writeValue(this.createTime);
        dest.writeValue(this.updateTime);
    }

    /**
     * Reads the ten values back in the order they were written. Each Long or Double cast holds
     * because its slot was written by writeValue from that type or from null.
     */
    protected Packet(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.userId = in.readString();
        this.redPacketExplain = in.readString();
        this.deductMoney = (Double) in.readValue(Double.class.getClassLoader());
        this.redPacketType = in.readString();
        this.useConditionMoney = (Double) in.readValue(Double.class.getClassLoader());
        this.expiryTime = (Long) in.readValue(Long.class.getClassLoader());
        this.redPacketStatus = in.readString();
        this.createTime = (Long) in.readValue(Long.class.getClassLoader());
        this.updateTime = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Factory found by the name CREATOR. createFromParcel delegates to the Parcel constructor, and
     * newArray returns a null-filled array of the given size.
     */
    public static final Creator<Packet> CREATOR = new Creator<Packet>() {
        @Override
        public Packet createFromParcel(Parcel source) {return new Packet(source);
        }

        @Override
        public Packet[] newArray(int size) {
            return new Packet[size];
        }
    };
}
