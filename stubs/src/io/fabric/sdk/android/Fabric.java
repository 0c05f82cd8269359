// A plain stand-in for the Fabric crash-report service, which no registry here serves:
// with() starts nothing and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
