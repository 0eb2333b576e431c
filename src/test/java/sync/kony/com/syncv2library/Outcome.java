/*
 * Turns a SyncCallback into a blocking wait. Whichever of onSuccess or onFailure runs stores its
 * value and releases a one-shot latch. success or failure then waits up to 20 seconds and asserts
 * which side was taken. The fields are volatile because the callback may run on another thread.
 */
package sync.kony.com.syncv2library;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A callback that waits for the outcome of an operation. */
public class Outcome implements SyncCallback {

    /**
     * Count 1, so the first callback releases the waiters; a later callback only overwrites a
     * stored value.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile Object result;
    private volatile Object error;

    @Override
    public void onSuccess(Object result) {
        this.result = result;
        done.countDown();
    }

    @Override
    public void onFailure(Object error) {
        this.error = error;
        done.countDown();
    }

    public Object success() throws InterruptedException {
        assertTrue("no outcome", done.await(20, TimeUnit.SECONDS));
        assertNull("failed: " + error, error);
        return result;
    }

    public OfflineObjectsException failure() throws InterruptedException {
        assertTrue("no outcome", done.await(20, TimeUnit.SECONDS));
        // A success, or an error that is not an OfflineObjectsException, fails this assertion with
        // both values in the message.
        assertTrue("expected a failure, got " + result + " / " + error, error instanceof OfflineObjectsException);
        return (OfflineObjectsException) error;
    }
}
