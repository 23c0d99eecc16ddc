/*
 * Lets code that takes a plain Executor target disk IO or the main thread; the TaskExecutorHolder
 * instance is fetched on every execute rather than kept.
 */
package executor;

import app.task.TaskExecutorHolder;

import java.util.concurrent.Executor;

/**
 * An Executor over the shared TaskExecutorHolder: kind 1 runs tasks on the disk-IO threads, any
 * other kind posts them to the main thread.
 */
public final class SharedExecutor implements Executor {
    public final int kind;

    public SharedExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        if (kind == 1) {
            TaskExecutorHolder.getInstance().executeOnDiskIO(command);
        } else {
            TaskExecutorHolder.getInstance().postToMainThread(command);
        }
    }
}
