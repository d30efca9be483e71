/*
 * Wraps a view's context in a ContextThemeWrapper for the materialThemeOverlay found in its
 * attributes or default style, then applies any android:theme or library theme attribute on top.
 * The context comes back unchanged when no overlay is set or when it already wraps that same
 * overlay.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeOverlayWrapper {
    private static final int[] themeAttrs = new int[]{android.R.attr.theme, com.google.android.material.R.attr.theme};
    private static final int[] overlayAttrs = new int[]{com.google.android.material.R.attr.materialThemeOverlay};

    private static int getThemeOverlayId(Context context, AttributeSet set) {
        TypedArray attributes = context.obtainStyledAttributes(set, themeAttrs);
        int androidThemeId = attributes.getResourceId(0, 0);
        int libraryThemeId = attributes.getResourceId(1, 0);
        attributes.recycle();
        // The platform attribute wins; the library one is used only when it is 0, for example
        // platform 0 and library X gives X.
        return androidThemeId == 0 ? libraryThemeId : androidThemeId;
    }

    private static int getOverlayResourceId(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        TypedArray attributes = context.obtainStyledAttributes(set, overlayAttrs, defStyleAttr, defStyleRes);
        int resourceId = attributes.getResourceId(0, 0);
        attributes.recycle();
        return resourceId;
    }

    public static Context wrapWithThemeOverlay(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        boolean alreadyThemed;
        int overlayResourceId = getOverlayResourceId(context, set, defStyleAttr, defStyleRes);
        boolean isThemeWrapper = context instanceof ContextThemeWrapper;
        // Skip wrapping when the context already carries this overlay
        if (!isThemeWrapper || ((ContextThemeWrapper) context).getThemeResId() != overlayResourceId) {
            alreadyThemed = false;
        } else {
            alreadyThemed = true;
        }
        // An overlay id of 0 means none was found, so nothing is wrapped.
        return (overlayResourceId == 0 || alreadyThemed) ? context : wrapContextWithThemeOverlay(context, overlayResourceId, set);
    }

    private static Context wrapContextWithThemeOverlay(Context context, int themeResId, AttributeSet set) {
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, themeResId);
        int themeOverlayId = getThemeOverlayId(context, set);
        if (themeOverlayId != 0) {
            // force is true, so the attribute's theme overrides items the overlay already set.
            themedContext.getTheme().applyStyle(themeOverlayId, true);
        }
        return themedContext;
    }
}
