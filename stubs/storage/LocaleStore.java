/* Stand-in (not the library's own code): a small replacement for a library-internal piece that the decompiled
 * locale sync names: reads the locale tags appcompat keeps in the app's files. */
package storage;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class LocaleStore {
    public static final String FILE = "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file";

    public static String readLocaleTags(Context context) {
        try (FileInputStream in = context.openFileInput(FILE)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }
}
