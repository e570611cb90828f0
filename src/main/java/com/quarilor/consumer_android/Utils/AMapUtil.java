package com.quarilor.consumer_android.Utils;

import java.text.DecimalFormat;

/**
 * Formatting of map distances.
 */
public class AMapUtil {

    /**
     * A length for people: "3.2公里" from 1 km on, else the metres with "mi" (the fare request
     * counts any length that holds "mi" as one kilometre).
     */
    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter >= 1000) {
            return new DecimalFormat("##0.0").format(lenMeter / 1000f) + "公里";
        }
        return lenMeter + "mi";
    }
}
