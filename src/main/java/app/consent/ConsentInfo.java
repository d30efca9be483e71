/*
 * Snapshot of whether ads may be requested plus a consent status, produced by Builder. build sets
 * canRequestAds when the debug flag is set, the application context's device id is among the test
 * ids, or debugEnabled is on; otherwise it is false.
 */
package app.consent;

import android.content.Context;

import consentsdk.DebugFlag;
import consentsdk.DeviceIds;

import java.util.ArrayList;
import java.util.List;

public class ConsentInfo {
    private final boolean canRequestAds;
    private final int consentStatus;

    ConsentInfo(boolean canRequestAds, Builder builder) {
        this.canRequestAds = canRequestAds;
        // Taken from the builder at construction, so it is 0 unless the builder's field was
        // changed first.
        this.consentStatus = Builder.readConsentStatus(builder);
    }

    public int getConsentStatus() {
        return this.consentStatus;
    }

    public boolean getCanRequestAds() {
        return this.canRequestAds;
    }

    public static class Builder {
        private final Context appContext;
        private boolean debugEnabled;
        private final List<String> testDeviceIds = new ArrayList();

        private int consentStatus = 0;

        public Builder(Context context) {
            // Only the application context is kept, so the builder does not hold on to the context
            // passed in.
            this.appContext = context.getApplicationContext();
        }

        static int readConsentStatus(Builder builder) {
            return builder.consentStatus;
        }

        public ConsentInfo build() {
            boolean flagSet = DebugFlag.isSet(true);
            // The debug flag is checked first; the device id lookup runs only when the flag is not
            // set.
            if (flagSet || this.testDeviceIds.contains(DeviceIds.forContext(this.appContext)) || this.debugEnabled) {
                return new ConsentInfo(true, this);
            }
            return new ConsentInfo(false, this);
        }
    }
}
