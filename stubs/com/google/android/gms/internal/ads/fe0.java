// Stand-in for the ad SDK's error reporter: it logs what a loader reports.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public class fe0 {
    private static final fe0 INSTANCE = new fe0();

    public static fe0 c(Context context) {
        return INSTANCE;
    }

    public void b(Throwable error, String where) {
        Log.e("Ads", where, error);
    }
}
