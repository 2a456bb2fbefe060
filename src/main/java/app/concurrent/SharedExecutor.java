/*
 * Holds one process-wide executor, created lazily by getInstance with double-checked locking on
 * the class. The singleton is built with kind 0, so its own pool field stays unset and the
 * four-thread pool lives on the kind-1 instance stored in its lock field.
 */
package app.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.executor.ExecutorBase;

public final class SharedExecutor extends ExecutorBase {
    public static volatile SharedExecutor instance;
    public final Object lock;
    public ExecutorService pool;

    public SharedExecutor(int kind) {
        // Kind 1 gets its own lock object and worker pool; any other kind wraps a kind-1 instance.
        if (kind == 1) {
            this.lock = new Object();
            this.pool = Executors.newFixedThreadPool(4, new WorkerThreadFactory());
        } else {
            this.lock = new SharedExecutor(1);
        }
    }

    public static SharedExecutor getInstance() {
        SharedExecutor local = instance;
        if (local != null) {
            return local;
        }
        // The second read inside the lock keeps two threads that both saw null from each creating
        // and publishing an instance.
        synchronized (SharedExecutor.class) {
            local = instance;
            if (local == null) {
                local = new SharedExecutor(0);
                instance = local;
            }
        }
        return local;
    }
}
