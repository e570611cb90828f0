/*
 * Keeps the logged-in user's data in SharedPreferences obtained through AppliContext.get(), so
 * callers need no Context. The token lives alone under key "token" in the "tokens" file, which
 * isLogin checks; everything else goes to the "transition" file, mostly as strings through
 * setValue and getValue. setUserInfo spreads a user entity over separate keys and also saves it
 * whole as Gson JSON under USER_INFO, which getUserInfo parses back. Every write calls commit, a
 * synchronous save, and string keys that were never saved read back as an empty string.
 */
package com.quarilor.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.quarilor.core.common.AppliContext;
import com.quarilor.core.entity.UserInfoEntity;

/**
 * 类描述：用户信息本地保存
 */
public class SpUtils {

    /**
     * Key for the whole user entity as JSON, kept in the same file as the single-field keys.
     */
    public static final String USER_INFO ="userInfo";
    public static final String USER_ID = "userId";
    public static final String DRIVER_ID = "driverId";
    public static final String COMPANY_ID = "companyId";
    public static final String DISTRICT_ID ="districtId";
    public static final String NUMBERPLATE = "numberplate";
    public static final String USER_PHONE = "phone";
    public static final String USER_NAME = "name";
    public static final String USER_IMG_URL = "image_url";
    public static final String CAR_ID = "car_id";
    public static final String TAXI_TYPE = "taxi_type";
    //是否是司机
    public static final String IS_TYPE_OFFICIAL = "isTypeOfficial";
    /**
     * Name of the preferences file shared by every accessor here except the token pair.
     */
    private static final String USER_CONFIG = "transition";
    private static final String USER_TOKEN = "tokens";
    public static final String IS_APP_ON_FOREGROUND = "isAppOnForeground";

    public static Boolean isAppOnForeground() {
        SharedPreferences settings = AppliContext.get()
                .getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        // Boxed result; false until setAppOnForeground has saved a value.
        return settings.getBoolean(IS_APP_ON_FOREGROUND, false);
    }

    public static void setAppOnForeground(boolean isAppOnForeground) {
        SharedPreferences settings = AppliContext.get()
                .getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_APP_ON_FOREGROUND, isAppOnForeground);
        editor.commit();
    }

    /**
     * CarId
     */
    public static String getCarId() {
        SharedPreferences settings = AppliContext.get()
                .getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        // Empty string when no car id has been saved.
        return settings.getString(CAR_ID, "");
    }

    public static void setCarId(String carId) {
        SharedPreferences settings = AppliContext.get()
                .getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CAR_ID, carId);
        editor.commit();
    }

    /**
     * TaxiType
     */
    public static String getTaxiType() {
        SharedPreferences settings = AppliContext.get()
                .getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        return settings.getString(TAXI_TYPE, "");
    }

    public static void setTaxiType(String type) {
        SharedPreferences settings = AppliContext.get()
                .getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(TAXI_TYPE, type);
        editor.commit();
    }

    /**
     * 获取token
     */
    public static String getUserToken() {
        SharedPreferences settings = AppliContext.get()
                .getSharedPreferences(USER_TOKEN, Context.MODE_PRIVATE);
        // The token uses its own file, so writes to the user fields never touch it.
        return settings.getString("token", "");
    }

    /**
     * 保存token
     */
    public static void setUserToken(String token) {
        SharedPreferences settings = AppliContext.get()
                .getSharedPreferences(USER_TOKEN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("token",token);
        editor.commit();
    }

    /**
     * 保存用户信息
     */
    public static void setUserInfo(UserInfoEntity data) {

        // Each setValue commits on its own, so if a later step throws, the fields written before
        // it stay saved and the exception is only logged.
        try {

            if (data != null) {
                // Fields are saved as given; putString with a null value removes the key, which
                // then reads back as an empty string.
                setValue(USER_ID,data.userId);
                setValue(DRIVER_ID,data.driverId);
                setValue(NUMBERPLATE,data.carNo);
                setValue(DISTRICT_ID,data.districtId);
                setValue(USER_PHONE,data.phone);
                setValue(USER_NAME,data.userName);
                setValue(USER_IMG_URL,data.imageUrl);
                // putLong takes a primitive long, so a null isTypeOfficial is stored as 1, the
                // default that isTypeOfficial() reads when unset.
                setTypeOfficial(data.isTypeOfficial != null ? data.isTypeOfficial : 1l);
                SharedPreferences settings = AppliContext.get()
                        .getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // The full entity as JSON, for getUserInfo; COMPANY_ID is not written by this
                // method.
                editor.putString(USER_INFO, new Gson().toJson(data));
                editor.commit();
            } else {
                // Null clears the single-field keys to empty strings and resets the type to 1, but
                // leaves the USER_INFO JSON and the token as they were, so getUserInfo still
                // returns the previous entity.
                setTypeOfficial(1l);
                setValue(USER_ID,"");
                setValue(DRIVER_ID,"");
                setValue(NUMBERPLATE,"");
                setValue(DISTRICT_ID,"");
                setValue(USER_PHONE,"");
                setValue(USER_NAME,"");
                setValue(USER_IMG_URL,"");
            }
        } catch (Exception e) {
            Log.e("sp", "save userInfo fail");
        }
    }

    /**
     * 获取用户信息
     */
    public static UserInfoEntity getUserInfo() {
        SharedPreferences settings = AppliContext.get()
                .getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        String infostr = settings.getString(USER_INFO, "");
        // Nothing saved, or an empty string saved, gives null rather than an empty entity.
        if (TextUtils.isEmpty(infostr)) {
            return null;
        }
        // Gson throws JsonSyntaxException if the stored text is not valid JSON for the entity.
        UserInfoEntity mUserInfoEntity = new Gson().fromJson(infostr, UserInfoEntity.class);
        return mUserInfoEntity;
    }


    /**
     * 用户电话
     */
    public static String getPhone() {
        // The single-field getters below all read through getValue, so an unsaved field returns an
        // empty string, not null.
        return getValue(USER_PHONE);
    }
    /**
     * 用户姓名
     */
    public static String getUserName() {
        return getValue(USER_NAME);
    }

    /**
     * 车牌
     */
    public static String getNumberplate() {
        return getValue(NUMBERPLATE);
    }

    /**
     * 用户Id
     */
    public static String getUserId() {
        return getValue(USER_ID);
    }

    /**
     * 司机Id
     */
    public static String getDriverId() {
        return getValue(DRIVER_ID);
    }

    /**
     * 司机公司Id
     */
    public static String getCompanyId() {
        return getValue(COMPANY_ID);
    }
    /**
     * 司机区Id
     */
    public static String getDistrictId() {
        return getValue(DISTRICT_ID);
    }

    /**
     * 是否为司机
     */
    public static Long isTypeOfficial() {
        SharedPreferences settings = AppliContext.get()
                .getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        // Defaults to 1 when unset, the same value setUserInfo writes for a null entity or a null
        // type.
        return settings.getLong(IS_TYPE_OFFICIAL,1l);
    }

    public static void setTypeOfficial(Long phone) {
        SharedPreferences settings = AppliContext.get()
                .getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // putLong takes a primitive, so a null argument throws NullPointerException when unboxed.
        editor.putLong(IS_TYPE_OFFICIAL,phone);
        editor.commit();
    }

    /**
     * 是否登录
     */
    public static Boolean isLogin() {
        // Login status depends only on the token: a saved empty token counts as logged out, and
        // the user fields are not checked.
        String token = getUserToken();
        if (TextUtils.isEmpty(token)){
            return false;
        }
        return true;
    }

    /**
     * 保存到本地preferences
     */
    public static void setValue(String key,String val) {
        // Writes into the "transition" file, so any key passed here shares one namespace with
        // IS_APP_ON_FOREGROUND, CAR_ID and the other keys of this class.
        SharedPreferences settings = AppliContext.get().getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, val);
        editor.commit();
    }

    /**
     * 从本地preferences获取
     */
    public static String getValue(String key) {
        SharedPreferences settings = AppliContext.get().getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        // Returns an empty string for a missing key; a key holding a non-string value makes
        // getString throw ClassCastException.
        return settings.getString(key, "");
    }

}
