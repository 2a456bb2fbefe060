/* Stand-in (not the library's own code): a small replacement for a library-internal piece that the decompiled
 * locale sync names: the app's locales. */
package locales;

import android.os.LocaleList;

public final class LocaleSet {
    public static final LocaleSet EMPTY = new LocaleSet(new PlatformLocales(LocaleList.getEmptyLocaleList()));
    public final PlatformLocales impl;

    public LocaleSet(PlatformLocales impl) {
        this.impl = impl;
    }
}
