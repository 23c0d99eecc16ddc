/*
 * Puts one static call on a single target behind a Runnable and chooses the call by type only when
 * run executes, so the work can be queued on any executor.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.Callable;

public final class WrappedTaskDispatcher implements Runnable {
    public final int type;
    public final Object target;

    /**
     * The target comes first and the type second, unlike the sibling dispatch classes.
     */
    public WrappedTaskDispatcher(Object target, int type) {
        // Nothing is checked here; a target of the wrong class fails only when run casts it, with
        // a ClassCastException.
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // type 0 expects a ListenableFutureAdapter in target; any other value expects a Callable.
        switch (this.type) {
            case 0:
                JdkFutureAdapters.ListenableFutureAdapter.a((JdkFutureAdapters.ListenableFutureAdapter) this.target);
                return;
            default:
                WrappingExecutorService.a((Callable) this.target);
                return;
        }
    }
}
