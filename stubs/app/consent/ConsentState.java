// Stand-in for the consent SDK's consent information. There is no consent server: an info update
// succeeds and finds that consent is not required, so ads may be requested after it.
package app.consent;

import android.app.Activity;

import com.google.android.ump.ConsentRequestParameters;

public class ConsentState {
    public interface UpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface UpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private boolean canRequestAds;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         UpdateSuccessListener onSuccess, UpdateFailureListener onFailure) {
        canRequestAds = true;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return canRequestAds;
    }
}
