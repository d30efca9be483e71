package app.ads;

/**
 * Subtype of the SDK load callback that adds no members.
 */
public abstract class AdLoadTask extends adsdk.LoadCallback {
}
