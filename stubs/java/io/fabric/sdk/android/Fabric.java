// Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served): keeps the settings it is
// built with; no kit is started and nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * <h2>Fabric</h2>
 * <p>
 * The Fabric set-up: the context, the kits, the debuggable flag and the app identifier. The
 * last one given to {@link #with(Fabric)} is kept.</p>
 */
public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric singleton;

    private final Context context;
    private final Kit[] kits;
    private final boolean debuggable;
    private final String appIdentifier;

    private Fabric(Builder builder) {
        context = builder.context;
        kits = builder.kits;
        debuggable = builder.debuggable;
        appIdentifier = builder.appIdentifier;
    }

    public static synchronized Fabric with(Fabric fabric) {
        Log.d(TAG, "with " + fabric.appIdentifier + " (" + fabric.kits.length + " kits)");
        singleton = fabric;
        return fabric;
    }

    /**
     * <h2>Builder</h2>
     * <p>
     * Collects the Fabric settings.</p>
     */
    public static class Builder {

        private final Context context;
        private Kit[] kits = new Kit[0];
        private boolean debuggable;
        private String appIdentifier;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder appIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
            return this;
        }

        public Fabric build() {
            return new Fabric(this);
        }
    }
}
