/*
 * Holds one district entry for an indexed list: an id, a display name and a pinyin initial, where
 * the initial doubles as the index field.
 */
package com.quarilor.consumer_android.Custom.CityPicker.Bean;

import me.yokeyword.indexablerv.IndexableEntity;

public class UserEntity implements IndexableEntity{

    private String districtId;
    private String manageDistrictName;
    private String firstPinyin;

    @Override
    public String toString() {
        return "UserEntity{" +
               "districtId='" + districtId + '\'' +
               ", manageDistrictName='" + manageDistrictName + '\'' +
               ", firstPinyin='" + firstPinyin + '\'' +
               '}';
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getManageDistrictName() {
        return manageDistrictName;
    }

    public void setManageDistrictName(String manageDistrictName) {
        this.manageDistrictName = manageDistrictName;
    }

    public String getFirstPinyin() {
        return firstPinyin;
    }

    public void setFirstPinyin(String firstPinyin) {
        this.firstPinyin = firstPinyin;
    }

    /**
     * Index getter and setter both use firstPinyin, so setFieldIndexBy overwrites whatever
     * setFirstPinyin stored.
     */
    @Override
    public String getFieldIndexBy() {
        return firstPinyin;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        this.firstPinyin = indexField;
    }

    /**
     * The pinyin value is dropped, and nothing is stored.
     */
    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        // 如果还需要拼音，则需设置
    }
}
