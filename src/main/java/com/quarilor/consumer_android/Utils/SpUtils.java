/*
 * Reads and writes a few values in the private "transition" SharedPreferences file, always through
 * the app-wide context from AppliContext.get(). Each setter writes one key and commits with apply,
 * and getters return "" or 0 when the key is absent. RemoveCache deletes code, name and id but
 * leaves orderId in place. WXEntryActivity opens the same file by name directly for its phone and
 * userId keys.
 */
package com.quarilor.consumer_android.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarilor.core.common.AppliContext;

public class SpUtils {

    /**
     * Preferences file name; RemoveCache repeats this literal and the key literals instead of
     * using these constants, so a rename must change both places.
     */
    private static final String USER_CONFIG = "transition";
    private static final String ORDER_ID = "orderId";
    private static final String Code = "code";
    private static final String NAME = "name";
    private static final String ID = "id";


    public static void setPayOrderId(String orderId){
        SharedPreferences aDefault = AppliContext.get().getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = aDefault.edit();
        edit.putString(ORDER_ID, orderId);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        edit.apply();

    }
    public static String getPayOrderId() {
        SharedPreferences aDefault = AppliContext.get().getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        return aDefault.getString(ORDER_ID, "");
    }

    public static void setCode(String code) {
        SharedPreferences aDefault = AppliContext.get().getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = aDefault.edit();
        edit.putString(Code, code);
        edit.apply();
    }
    public static String getCode() {
        SharedPreferences aDefault = AppliContext.get().getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        return aDefault.getString(Code, "");
    }


    public static void setName(String name) {
        SharedPreferences aDefault = AppliContext.get().getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = aDefault.edit();
        edit.putString(NAME, name);
        edit.apply();
    }

    public static String getName() {
        SharedPreferences aDefault = AppliContext.get().getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        return aDefault.getString(NAME, "");

    }


    public static void setId(int id) {
        SharedPreferences aDefault = AppliContext.get().getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = aDefault.edit();
        edit.putInt(ID, id);
        edit.apply();
    }

    public static  int getId() {
        SharedPreferences aDefault = AppliContext.get().getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        // Returns 0 when no id has been stored, so a stored id of 0 cannot be told apart from a
        // missing one.
        return aDefault.getInt(ID, 0);

    }

    public static void RemoveCache(){
        // Mode 0 is the value of Context.MODE_PRIVATE, and the removed keys "code", "name" and
        // "id" match the Code, NAME and ID constants.
        SharedPreferences transition = AppliContext.get().getSharedPreferences("transition", 0);
        SharedPreferences.Editor edit1 = transition.edit();
        edit1.remove("code");
        edit1.remove("name");
        edit1.remove("id");
        edit1.apply();
    }
}
