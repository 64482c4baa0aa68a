/*
 * Makes setLayoutId abstract again, so each subclass must supply its own layout resource id.
 */
package com.velrefen.base;

/**
 * Lazy base for pager pages that name their layout; the shared logic lives in
 * com.velrefen.fragment.BaseFragment.
 */
public abstract class BaseFragment extends com.velrefen.fragment.BaseFragment {

    @Override
    protected abstract int setLayoutId();
}
