// A plain stand-in for the Crashlytics crash-report kit, which no registry here serves:
// it collects and sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
