// Stand-in for Fabric's io.fabric.sdk.android.Kit (not served): the type of a kit handed to
// Fabric.Builder.kits.
package io.fabric.sdk.android;

/**
 * <h2>Kit</h2>
 * <p>
 * A Fabric kit, such as Crashlytics. It does nothing here.</p>
 */
public abstract class Kit {
}
