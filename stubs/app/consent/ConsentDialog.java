// Stand-in for the consent SDK's consent form. There is no consent server and consent is not
// required here, so showing the form ends it at once with no error.
package app.consent;

import android.app.Activity;

public class ConsentDialog {
    public interface DismissListener {
        void onDismissed(FormError error);
    }

    public void show(Activity activity, DismissListener listener) {
        listener.onDismissed(null);
    }
}
