/*
 * Runs disk work on a fixed pool of four threads and posts main-thread work through a Handler on
 * the main looper. That Handler is created on first use and asynchronous where possible.
 * isMainThread compares the current thread with the main looper's thread.
 */
package app.task;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.arch.core.executor.TaskExecutor;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DefaultTaskExecutor extends TaskExecutor {
    public final ExecutorService diskIOExecutor;

    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Messages from an async Handler are not held back by synchronization barriers in the
            // main message queue.
            return Handler.createAsync(looper);
        }
        // Before API 28 the async Handler constructor is hidden, so it is reached by reflection
        try {
            return Handler.class.getDeclaredConstructor(new Class[]{Looper.class, Handler.Callback.class, Boolean.TYPE}).newInstance(new Object[]{looper, null, Boolean.TRUE});
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            // If the hidden constructor cannot be reached or fails, a regular Handler is used, so
            // posting still works, only without async messages.
            return new Handler(looper);
        } catch (InvocationTargetException e) {
            return new Handler(looper);
        }
    }

    public volatile Handler mainHandler;
    public final Object lock = new Object();

    public DefaultTaskExecutor() {
        this.diskIOExecutor = Executors.newFixedThreadPool(4, new TaskThreadFactory());
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        diskIOExecutor.execute(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        // Double-checked locking creates the Handler once. Because the field is volatile, later
        // calls see it without taking the lock.
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = createHandler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
