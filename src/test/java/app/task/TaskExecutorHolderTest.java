package app.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorHolderTest {
    private final TaskExecutorHolder executor = TaskExecutorHolder.getInstance();

    @Test
    public void diskWorkRunsOnAnIoThread() throws Exception {
        CompletableFuture<String> ran = new CompletableFuture<>();
        executor.executeOnDiskIO(() -> ran.complete(
                Thread.currentThread().getName() + (executor.isMainThread() ? " main" : "")));
        assertTrue(ran.get(5, TimeUnit.SECONDS).matches("disk_io_\\d+"));
    }

    @Test
    public void postedWorkRunsOnTheMainLooper() {
        AtomicBoolean ran = new AtomicBoolean();
        executor.postToMainThread(() -> ran.set(executor.isMainThread()));
        assertFalse(ran.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.get());
    }
}
