/* Stand-in (not the library's own code): a small replacement for a library-internal piece that the decompiled
 * locale sync names; it hands on to the platform's LocaleManager. */
package compat;

import android.app.LocaleManager;
import android.os.LocaleList;

public final class LocaleServiceHelper {
    public static LocaleList getLocales(Object localeService) {
        return ((LocaleManager) localeService).getApplicationLocales();
    }

    public static void setLocales(Object localeService, LocaleList locales) {
        ((LocaleManager) localeService).setApplicationLocales(locales);
    }
}
