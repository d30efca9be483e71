// Stand-in for the consent SDK's component holder: one consent state and form loader per process.
package consentsdk;

import android.content.Context;

import app.consent.ConsentState;

public class ConsentComponents {
    private static ConsentComponents instance;
    private final ConsentState consentState = new ConsentState();
    private final FormLoader formLoader = new FormLoader();

    public static synchronized ConsentComponents get(Context context) {
        if (instance == null) {
            instance = new ConsentComponents();
        }
        return instance;
    }

    public ConsentState consentState() {
        return consentState;
    }

    public FormLoader formLoader() {
        return formLoader;
    }
}
