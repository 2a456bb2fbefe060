/* Stand-in (not the library's own code): a small replacement for a library-internal piece that the decompiled
 * shared executor names: the base of an executor holder. */
package app.executor;

public abstract class ExecutorBase {
}
