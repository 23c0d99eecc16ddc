/*
 * Packs one of two deferred static calls into a Runnable. type picks the call, and first and
 * second are its arguments, so the work can be handed to an executor and run later on its thread.
 */
package com.google.common.util.concurrent;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableCollection;

public final class ConcurrentTaskDispatcher implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;

    /**
     * Nothing is checked here; a wrong pairing fails only when run casts, as a ClassCastException
     * on the thread running it.
     */
    public ConcurrentTaskDispatcher(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // type 0 runs AggregateFuture.a on first and second; any other value calls Callables.a, so
        // first must be a Supplier and second a Runnable.
        switch (this.type) {
            case 0:
                AggregateFuture.a((AggregateFuture) this.first, (ImmutableCollection) this.second);
                return;
            default:
                Callables.a((Supplier) this.first, (Runnable) this.second);
        }
    }
}
