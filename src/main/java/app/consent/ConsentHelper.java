/*
 * Entry points over the consent SDK: reading the consent state for a context, and loading a
 * consent form for an activity unless ads may already be requested, in which case the dismiss
 * listener is called at once with null.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;

import consentsdk.CallChecks;
import consentsdk.ConsentComponents;
import consentsdk.FormLoader;
import consentsdk.FormShowCallback;

public abstract class ConsentHelper {

    public interface ConsentErrorListener{
        void onFormFailed(FormError error);
    }

    public interface ConsentFormListener{
        void onFormLoaded(ConsentDialog consentForm);
    }

    public static ConsentState getConsentInformation(Context context) {
        return ConsentComponents.get(context).consentState();
    }

    public static void loadConsentForm(Activity activity, ConsentDialog.DismissListener listener) {
        if (ConsentComponents.get(activity).consentState().canRequestAds()) {
            listener.onDismissed(null);
            return;
        }
        FormLoader loader = ConsentComponents.get(activity).formLoader();
        CallChecks.verify();
        FormShowCallback callback2 = new FormShowCallback(activity, listener);
        // The loader's second callback sends its argument to the same onDismissed used by the
        // early exit.
        loader.load(callback2, listener::onDismissed);
    }
}
