/*
 * Results reach callers through onSuccess; onFailure does nothing unless an implementation
 * overrides it.
 */
package com.zaltanix.common.subscribers;

/**
 * Result callback for ProgressSubscriber. A Java interface so that Kotlin callers may take the
 * result as T or T?; onFailure is optional.
 */
public interface SubscriberListener<T> {

    void onSuccess(T t);

    default void onFailure(Throwable e) {
    }
}
