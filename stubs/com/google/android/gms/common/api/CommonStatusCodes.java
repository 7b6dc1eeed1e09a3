// Stand-in for Google Play services base (com.google.android.gms:play-services-base), not the real library.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SIGN_IN_REQUIRED = 4;

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case 0: return "SUCCESS";
            case SIGN_IN_REQUIRED: return "SIGN_IN_REQUIRED";
            case 7: return "NETWORK_ERROR";
            case 8: return "INTERNAL_ERROR";
            case 16: return "CANCELED";
            // The real class names more codes, such as TIMEOUT.
            default: return "unknown status code: " + statusCode;
        }
    }
}
