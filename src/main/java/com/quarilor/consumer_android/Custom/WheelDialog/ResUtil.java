/*
 * Static helpers that look up drawables, strings, colors, dimensions and string arrays through
 * MyApplication.getContext, so they work only after that context is set; calculateStatusColor
 * darkens a color for a system bar.
 */
package com.quarilor.consumer_android.Custom.WheelDialog;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.quarilor.consumer_android.Base.MyApplication;

/**
 * @描述：资源辅助工具类
 */
public class ResUtil {

    /**
     * Private constructor prevents instances; all members are static.
     */
    private ResUtil() {
    }

    /**
     * 获取资源
     */
    public static Resources getResources() {
        return MyApplication.getContext().getResources();
    }

    /**
     * 获取图片
     */
    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(MyApplication.getContext(), id);
    }

    /**
     * 获取字符串
     */
    public static String getString(int id) {
        return getResources().getString(id);
    }

    /**
     * 获取颜色
     */
    public static int getColor(int colorId) {
        return ContextCompat.getColor(MyApplication.getContext(), colorId);
    }

    /**
     * 获取尺寸
     */
    public static float getDimens(int dimensId) {
        return getResources().getDimension(dimensId);
    }

    /**
     * 获取字符串数组
     */
    public static String[] getStringArray(int resId) {
        return getResources().getStringArray(resId);
    }

    /**
     * 计算系统栏颜色：按透明度将颜色向黑色压暗，结果不透明
     *
     * @param color          原始状态栏颜色
     * @param statusBarAlpha 透明度（255模式），255为黑色，0为原色
     */
    public static int calculateStatusColor(int color, int statusBarAlpha) {
        // Example: color 0xFF3080C0 with alpha 51 gives factor 0.8, so red 48, green 128 and blue
        // 192 become 38, 102 and 154, returning 0xFF26669A.
        float alpha = 1 - statusBarAlpha / 255f;
        // Shift binds tighter than &, so each channel is shifted down before masking to 0 to 255;
        // the input's alpha byte is ignored.
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        // Adding 0.5 before the int cast rounds each non-negative channel to the nearest whole
        // value.
        red = (int) (red * alpha + 0.5);
        green = (int) (green * alpha + 0.5);
        blue = (int) (blue * alpha + 0.5);
        // The alpha byte is always set to 0xff, so the result is fully opaque.
        return 0xff << 24 | (red << 16) | (green << 8) | blue;
    }

}
