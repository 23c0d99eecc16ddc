/*
 * Provides one process-wide TaskExecutor, created on first getInstance call, that forwards disk
 * work, main-thread posting and thread checks to its own DefaultTaskExecutor.
 */
package app.task;

import androidx.arch.core.executor.TaskExecutor;

public final class TaskExecutorHolder extends TaskExecutor {

    public static final executor.SharedExecutor sharedPool = new executor.SharedExecutor(1);

    public static volatile TaskExecutorHolder instance;
    public final DefaultTaskExecutor defaultExecutor = new DefaultTaskExecutor();

    public static TaskExecutorHolder getInstance() {
        if (instance != null) {
            return instance;
        }
        // The second null check inside the class lock keeps two racing first callers from each
        // creating an instance.
        synchronized (TaskExecutorHolder.class) {
            if (instance == null) {
                instance = new TaskExecutorHolder();
            }
        }
        return instance;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        defaultExecutor.executeOnDiskIO(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        defaultExecutor.postToMainThread(runnable);
    }

    @Override
    public boolean isMainThread() {
        return defaultExecutor.isMainThread();
    }
}
