/*
 * Checks that AsyncTaskExecutor.execute runs its task on a thread other than the caller's.
 */
package unnamed;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class AsyncTaskExecutorTest {

    @Test
    public void runsATaskOnAPoolThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Thread> ranOn = new AtomicReference<>();

        AsyncTaskExecutor.execute(() -> {
            ranOn.set(Thread.currentThread());
            done.countDown();
        });

        // The latch waits up to five seconds for the task, and the AtomicReference carries the
        // task's thread back so it can be compared with the test thread.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotEquals(Thread.currentThread(), ranOn.get());
    }
}
