package com.google.common.util.concurrent;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableCollection;

public final class c_2 implements Runnable {
    public final int c;
    public final Object d;
    public final Object e;

    public c_2(int i, Object first, Object second) {
        this.c = i;
        this.d = first;
        this.e = second;
    }

    @Override
    public final void run() {
        // c of 0 runs AggregateFuture.a on d and e; any other value calls Callables.a, so d must
        // be a Supplier and e a Runnable.
        switch (this.c) {
            case 0:
                AggregateFuture.a((AggregateFuture) this.d, (ImmutableCollection) this.e);
                return;
            default:
                Supplier supp = (Supplier) this.d;
                Callables.a(supp, (Runnable) this.e);
        }
    }
}
