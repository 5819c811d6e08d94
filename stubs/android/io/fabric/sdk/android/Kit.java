// Stand-in for Fabric's kit type (crash-reporting service, not available here): a kit that Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
