// Stand-in for the consent SDK's callback that shows a loaded form on the activity.
package consentsdk;

import android.app.Activity;

import app.consent.ConsentDialog;
import app.consent.ConsentHelper;

public class FormShowCallback implements ConsentHelper.ConsentFormListener {
    private final Activity activity;
    private final ConsentDialog.DismissListener listener;

    public FormShowCallback(Activity activity, ConsentDialog.DismissListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onFormLoaded(ConsentDialog consentForm) {
        consentForm.show(activity, listener);
    }
}
