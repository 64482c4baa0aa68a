package com.velrefen;

import com.velrefen.util.SharedPreferencesUtils;

import org.junit.Before;

/** Clears the app's static caches that would otherwise outlive Robolectric's per-test reset. */
public abstract class AppTestBase {

    @Before
    public void resetStaticState() {
        SharedPreferencesUtils.mPreference = null;
    }
}
