/*
 * Exposes the generated view_tree_lifecycle_owner view id as a constant in app.ids.
 */
package app.ids;

import xyz.draderex.multicounter.R;

public abstract class ResourceIds {

    public static final int view_tree_lifecycle_owner = R.id.view_tree_lifecycle_owner;

}
