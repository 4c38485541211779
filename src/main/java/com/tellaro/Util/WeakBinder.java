/*
 * Binder that holds its target only through a weak reference, so the binder does not keep the
 * target reachable.
 */
package com.tellaro.Util;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class WeakBinder<S> extends Binder {
    private WeakReference<S> target;
    private String name;

    public WeakBinder(S target) {
        name = "LocalBinder";
        this.target = new WeakReference<S>(target);
    }
}
