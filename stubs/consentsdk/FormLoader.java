// Stand-in for the consent SDK's form loader: with no consent server the plain form loads at once.
package consentsdk;

import app.consent.ConsentDialog;
import app.consent.ConsentHelper;

public class FormLoader {
    public void load(ConsentHelper.ConsentFormListener onLoaded, ConsentHelper.ConsentErrorListener onFailed) {
        onLoaded.onFormLoaded(new ConsentDialog());
    }
}
