package com.velrefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.xutils.x;

/**
 * Fragment基类
 */

public class BaseFragment extends Fragment {

    protected Bundle args;

    /**
     * Set once the view exists, so visibility hints before that are replayed in onStart.
     */
    private View rootView;
    private boolean isFragmentVisible;


    /**
     * 通过这个构建一个Fragment
     */
    public static <T extends Fragment> T newInstance(Class clazz, Bundle args){
            Fragment fragment = null;
            try {
                fragment = (Fragment) clazz.newInstance();
            } catch (java.lang.InstantiationException e) {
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

    /**
     * Layout inflated by onCreateView; 0 means the subclass builds its own view.
     */
    protected int setLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (setLayoutId() == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View view = inflater.inflate(setLayoutId(), container, false);
        // Binds the subclass's @ViewInject fields to the inflated layout.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first visible report waits until the subclass finished onActivityCreated.
        if (rootView != null && !isFragmentVisible && getUserVisibleHint()) {
            isFragmentVisible = true;
            onFragmentVisibleChange(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists the change is only recorded; onStart reports it.
        if (rootView == null) {
            return;
        }
        if (isVisibleToUser) {
            isFragmentVisible = true;
            onFragmentVisibleChange(true);
        } else if (isFragmentVisible) {
            isFragmentVisible = false;
            onFragmentVisibleChange(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        isFragmentVisible = false;
    }

    /**
     * Called when the page becomes visible or hidden in its pager.
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
    }

}
