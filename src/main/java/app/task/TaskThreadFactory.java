/*
 * Names each new thread from an atomic counter, so threads created at the same time still get
 * distinct numbers starting at 1.
 */
package app.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the disk-IO threads of DefaultTaskExecutor "disk_io_1", "disk_io_2" and so on.
 */
public final class TaskThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "disk_io_" + count.incrementAndGet());
    }
}
