/* Stand-in (not the library's own code): a small replacement for a library-internal piece that the decompiled
 * locale sync names; it hands on to the platform's LocaleList. */
package compat;

import android.os.LocaleList;

public final class LocaleTags {
    public static LocaleList parse(String tags) {
        return LocaleList.forLanguageTags(tags);
    }
}
