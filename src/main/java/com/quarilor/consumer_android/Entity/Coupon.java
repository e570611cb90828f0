/*
 * Holds one coupon record (identifiers, shop name, phone and address, usage window and terms,
 * image and parking fields) as a mutable bean that can be passed between Android components
 * through Parcelable. writeToParcel flattens the fields into a Parcel in a fixed sequence. The
 * protected Parcel constructor, reached through CREATOR, reads them back in that same sequence, so
 * the two lists form a single contract. The Long fields travel through writeValue and readValue,
 * which carry a type tag and accept null. The String fields use writeString and readString, which
 * also round-trip null.
 */
package com.quarilor.consumer_android.Entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Coupon implements Parcelable{
    /**
     * Boxed Long rather than long, so an absent value stays null; the same holds for
     * useStartDatetime and useEndDatetime, and it is why all three are parceled with writeValue
     * instead of writeLong.
     */
    private Long cupId;
    private String couponName;
    private String shopId;
    private String shopName;
    private String phone;
    private String detailAddress;
    private String useByWeek;
    /**
     * The usage window is held in two forms: these Long values and the String useStartTime and
     * useEndTime below. Nothing in this class converts between them or checks that the start comes
     * before the end.
     */
    private Long useStartDatetime;
    private Long useEndDatetime;
    private String useStartTime;
    private String useEndTime;
    private String useRange;
    private String isParkingSpace;
    private String remark;
    private String imageURL;
    private String parkingSpaceMoney;
    private String id;

    @Override
    public String toString() {
        return "Coupon{" +
                "cupId=" + cupId +
                ", couponName='" + couponName + '\'' +
                ", shopId='" + shopId + '\'' +
                ", shopName='" + shopName + '\'' +
                ", phone='" + phone + '\'' +
                ", detailAddress='" + detailAddress + '\'' +
                ", useByWeek='" + useByWeek + '\'' +
                ", useStartDatetime=" + useStartDatetime +
                ", useEndDatetime=" + useEndDatetime +
                ", useStartTime='" + useStartTime + '\'' +
                ", useEndTime='" + useEndTime + '\'' +
                ", useRange='" + useRange + '\'' +
                ", isParkingSpace='" + isParkingSpace + '\'' +
                ", remark='" + remark + '\'' +
                ", imageURL='" + imageURL + '\'' +
                ", parkingSpaceMoney='" + parkingSpaceMoney + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParkingSpaceMoney() {
        return parkingSpaceMoney;
    }

    public void setParkingSpaceMoney(String parkingSpaceMoney) {
        this.parkingSpaceMoney = parkingSpaceMoney;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Returns the shared static CREATOR, the same object the Parcel machinery uses to rebuild
     * Coupon instances.
     */
    public static Creator<Coupon> getCREATOR() {
        return CREATOR;
    }

    public Long getCupId() {
        return cupId;
    }

    public void setCupId(Long cupId) {
        this.cupId = cupId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getUseByWeek() {
        return useByWeek;
    }

    public void setUseByWeek(String useByWeek) {
        this.useByWeek = useByWeek;
    }

    public Long getUseStartDatetime() {
        return useStartDatetime;
    }

    public void setUseStartDatetime(Long useStartDatetime) {
        this.useStartDatetime = useStartDatetime;
    }

    public Long getUseEndDatetime() {
        return useEndDatetime;
    }

    public void setUseEndDatetime(Long useEndDatetime) {
        this.useEndDatetime = useEndDatetime;
    }

    public String getUseStartTime() {
        return useStartTime;
    }

    public void setUseStartTime(String useStartTime) {
        this.useStartTime = useStartTime;
    }

    public String getUseEndTime() {
        return useEndTime;
    }

    public void setUseEndTime(String useEndTime) {
        this.useEndTime = useEndTime;
    }

    public String getUseRange() {
        return useRange;
    }

    public void setUseRange(String useRange) {
        this.useRange = useRange;
    }

    public String getIsParkingSpace() {
        return isParkingSpace;
    }

    public void setIsParkingSpace(String isParkingSpace) {
        this.isParkingSpace = isParkingSpace;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Leaves every field null; values are filled in afterwards through the setters.
     */
    public Coupon() {
    }

    /**
     * Returns 0 because no field holds a file descriptor, so the parcel needs no special-object
     * flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 17 fields in declaration order and ignores flags. Any field added, removed or
     * reordered here must be changed identically in the Parcel constructor, or each later read
     * takes the wrong slot and the rebuilt coupon gets mismatched values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used because cupId may be null; it prefixes a type tag that readValue uses
        // to recreate either a Long or null.
        dest.writeValue(this.cupId);
        dest.writeString(this.couponName);
        dest.writeString(this.shopId);
        dest.writeString(this.shopName);
        dest.writeString(this.phone);
        dest.writeString(this.detailAddress);
        dest.writeString(this.useByWeek);
        dest.writeValue(this.useStartDatetime);
        dest.writeValue(this.useEndDatetime);
        dest.writeString(this.useStartTime);
        dest.writeString(this.useEndTime);
        dest.writeString(this.useRange);
        dest.writeString(this.isParkingSpace);
        dest.writeString(this.remark);
        dest.writeString(this.imageURL);
        dest.writeString(this.parkingSpaceMoney);
        dest.writeString(this.id);
    }

    /**
     * Mirrors writeToParcel by reading the same 17 slots in the same order. Because it is
     * protected, code outside the package and subclasses can reach it only through CREATOR.
     */
    protected Coupon(Parcel in) {
        // The cast holds as long as the matching slot was written by writeValue from a Long or
        // null; any other type in that slot would make the cast throw ClassCastException.
        this.cupId = (Long) in.readValue(Long.class.getClassLoader());
        this.couponName = in.readString();
        this.shopId = in.readString();
        this.shopName = in.readString();
        this.phone = in.readString();
        this.detailAddress = in.readString();
        this.useByWeek = in.readString();
        this.useStartDatetime = (Long) in.readValue(Long.class.getClassLoader());
        this.useEndDatetime = (Long) in.readValue(Long.class.getClassLoader());
        this.useStartTime = in.readString();
        this.useEndTime = in.readString();
        this.useRange = in.readString();
        this.isParkingSpace = in.readString();
        this.remark = in.readString();
        this.imageURL = in.readString();
        this.parkingSpaceMoney = in.readString();
        this.id = in.readString();
    }

    /**
     * The Parcel machinery looks up this factory by the name CREATOR. createFromParcel delegates
     * to the Parcel constructor, and newArray allocates a null-filled array of the requested size
     * for parceled arrays.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel source) {return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
