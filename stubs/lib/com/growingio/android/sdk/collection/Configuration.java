// Stand-in for GrowingIO's start-up options (com.growingio.android.sdk.collection.Configuration),
// which is not served. The options have no effect.
package com.growingio.android.sdk.collection;

public class Configuration {

    public Configuration useID() {
        return this;
    }

    public Configuration trackAllFragments() {
        return this;
    }
}
