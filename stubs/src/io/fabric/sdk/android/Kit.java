// A plain stand-in for the Fabric kit base type (see Fabric): it does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
