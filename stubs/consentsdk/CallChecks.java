// Stand-in for the consent SDK's call checks: forms are loaded on the main thread only.
package consentsdk;

import android.os.Looper;

public final class CallChecks {
    private CallChecks() {
    }

    public static void verify() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method must be called from the main thread.");
        }
    }
}
