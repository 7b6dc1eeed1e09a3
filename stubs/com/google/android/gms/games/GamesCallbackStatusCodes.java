// Stand-in for Google Play Games Services (com.google.android.gms:play-services-games), not the real library.
package com.google.android.gms.games;

public final class GamesCallbackStatusCodes {
    public static final int OK = 0;

    private GamesCallbackStatusCodes() {
    }
}
