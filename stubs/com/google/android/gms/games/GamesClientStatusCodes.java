// Stand-in for Google Play Games Services (com.google.android.gms:play-services-games), not the real library.
// It names no games codes of its own: every code gets CommonStatusCodes' name.
package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GamesClientStatusCodes {
    private GamesClientStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        return CommonStatusCodes.getStatusCodeString(statusCode);
    }
}
