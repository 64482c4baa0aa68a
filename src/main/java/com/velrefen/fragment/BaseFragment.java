package com.velrefen.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Fragment基类
 */

public class BaseFragment extends Fragment {

    protected Bundle args;


    /**
     * 通过这个构建一个Fragment
     */
    public static <T extends Fragment> T newInstance(Class clazz, Bundle args){
            Fragment fragment = null;
            try {
                fragment = (Fragment) clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            fragment.setArguments(args);
            return (T) fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // args stays null until onCreate runs.
        args = getArguments();
    }

}
