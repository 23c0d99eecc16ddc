package com.google.common.util.concurrent;

import java.util.concurrent.Callable;

public final class h implements Runnable {
    public final int c;
    public final Object d;

    /**
     * The target comes first and the mode second, unlike the sibling dispatch classes.
     */
    public h(Object target, int i) {
        this.c = i;
        this.d = target;
    }

    @Override
    public final void run() {
        // c of 0 expects a ListenableFutureAdapter in d; any other value expects a Callable.
        switch (this.c) {
            case 0:
                JdkFutureAdapters.ListenableFutureAdapter.a((JdkFutureAdapters.ListenableFutureAdapter) this.d);
                return;
            default:
                Callable callable = (Callable) this.d;
                WrappingExecutorService.a(callable);
                return;
        }
    }
}
