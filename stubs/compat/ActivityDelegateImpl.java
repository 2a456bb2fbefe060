/* Stand-in (not the library's own code): a small replacement for a library-internal piece that the decompiled
 * locale sync names: a delegate with its context. */
package compat;

import android.content.Context;

public final class ActivityDelegateImpl extends ActivityDelegate {
    public Context context;
}
