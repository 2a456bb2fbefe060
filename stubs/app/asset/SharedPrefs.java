/* Stand-in (not the library's own code): a small replacement for a library-internal piece that the decompiled
 * asset loader names: runs each task at once on the calling thread. */
package app.asset;

import java.util.concurrent.Executor;

public final class SharedPrefs implements Executor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
