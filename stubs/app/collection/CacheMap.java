/* Stand-in (not the library's own code): a small replacement for a library-internal piece that the decompiled
 * parcel stream names; it hands on to androidx.collection's SimpleArrayMap. */
package app.collection;

import androidx.collection.SimpleArrayMap;

public final class CacheMap extends SimpleArrayMap<Object, Object> {
    public CacheMap(int capacity) {
        super(capacity);
    }
}
