/* Stand-in (not the library's own code): a small replacement for a library-internal piece that the decompiled
 * locale sync names: a platform locale list. */
package locales;

import android.os.LocaleList;

public final class PlatformLocales {
    public final LocaleList locales;

    public PlatformLocales(LocaleList locales) {
        this.locales = locales;
    }
}
