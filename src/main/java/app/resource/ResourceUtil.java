/*
 * Looks up string resources by name at run time. resolvePackageName asks which package owns a
 * string resource from the common Play services library and, if that resource is not found, falls
 * back to the app's own package name.
 */
package app.resource;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.R;

public abstract class ResourceUtil {
  public static String resolvePackageName(final Context context) {
    String packageName;
    try {
      packageName = context.getResources().getResourcePackageName(R.string.common_google_play_services_unknown_issue);
    } catch (Resources.NotFoundException noe) {
      packageName = context.getPackageName();
    }

    return packageName;
  }

  public static final String getStringByName(
          final String name,
          final Resources res,
          final String packageName) {
    String value = null;
    // getIdentifier returns 0 when no string of that name exists in packageName; that case and a
    // failing getString both give null.
    final int id = res.getIdentifier(name, "string", packageName);
    if (id != 0) try {
      value = res.getString(id);
    } catch (Resources.NotFoundException ignored) {
    }

    return value;
  }
}
