package com.quarilor.consumer_android.Utils;

import java.util.Map;

/**
 * The answer of an Alipay authorization: resultStatus ("9000" = done) and, out of the
 * "&"-separated result string, result_code ("200" = granted).
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = value(pair.substring("result_code=".length()), removeBrackets);
            }
        }
    }

    /** With removeBrackets, surrounding quotes or braces are taken off the value. */
    private static String value(String value, boolean removeBrackets) {
        if (removeBrackets && value.length() >= 2
                && (value.startsWith("\"") && value.endsWith("\"") || value.startsWith("{") && value.endsWith("}"))) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
