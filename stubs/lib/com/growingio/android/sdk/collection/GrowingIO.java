// Stand-in for GrowingIO's analytics entry point (com.growingio.android.sdk.collection.GrowingIO),
// which is not served. It records nothing and sends nothing.
package com.growingio.android.sdk.collection;

import android.app.Activity;
import android.app.Application;

public class GrowingIO {

    private static final GrowingIO INSTANCE = new GrowingIO();

    private GrowingIO() {
    }

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        return INSTANCE;
    }

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public GrowingIO setPageVariable(Activity activity, String key, String value) {
        return this;
    }

    public GrowingIO setUserId(String userId) {
        return this;
    }

    public GrowingIO clearUserId() {
        return this;
    }

    public GrowingIO setPeopleVariable(String key, String value) {
        return this;
    }
}
