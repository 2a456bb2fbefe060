/* Stand-in (not the library's own code): a small replacement for a library-internal piece that the decompiled
 * locale sync names, after appcompat's delegate registry. */
package compat;

import androidx.core.os.LocaleListCompat;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class ActivityDelegate {
    public static final Set<WeakReference<ActivityDelegate>> activeDelegates = new LinkedHashSet<>();
    public static LocaleListCompat storedLocales;
    public static volatile boolean localesSynced;
}
