package com.quarilor.consumer_android.Utils;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic on amounts: the doubles are taken by their decimal text, so
 * 10.1 - 0.2 gives 9.9 and not 9.899999999999999.
 */
public class MyDouble {

    public static double sub(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double mul(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }
}
