/*
 * Creates emotion pager pages through one lazily built factory instance, made under a class lock
 * on the first call.
 */
package com.velrefen.view.input;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velrefen.fragment.BaseFragment;

/**
 * Builds the emotion pager pages.
 */
public class FragmentFactory {

    public static final String EMOTION_MAP_TYPE = "EMOTION_MAP_TYPE";

    private static FragmentFactory factory;

    private FragmentFactory() {
    }

    public static FragmentFactory getSingleFactoryInstance() {
        if (factory == null) {
            synchronized (FragmentFactory.class) {
                if (factory == null) {
                    factory = new FragmentFactory();
                }
            }
        }
        return factory;
    }

    /**
     * A new grid page for the given emotion set (see EmotionUtils).
     */
    public Fragment getFragment(int emotionType) {
        Bundle bundle = new Bundle();
        // This is the key EmotiomComplateFragment reads to choose its set; without it, the page
        // falls back to the classic set.
        bundle.putInt(EMOTION_MAP_TYPE, emotionType);
        return BaseFragment.newInstance(EmotiomComplateFragment.class, bundle);
    }
}
