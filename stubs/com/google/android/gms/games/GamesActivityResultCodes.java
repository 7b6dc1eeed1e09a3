// Stand-in for Google Play Games Services (com.google.android.gms:play-services-games), not the real library.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_LEFT_ROOM = 10005;

    private GamesActivityResultCodes() {
    }
}
