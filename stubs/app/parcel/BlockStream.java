/* Stand-in (not the library's own code): a small replacement for a library-internal piece that the decompiled
 * parcel stream names: a stream of numbered field blocks with its caches, held in androidx.collection's ArrayMap. */
package app.parcel;

import androidx.collection.ArrayMap;

public abstract class BlockStream {
    public final ArrayMap readCache;
    public final ArrayMap writeCache;
    public final ArrayMap classCache;

    public BlockStream(ArrayMap readCache, ArrayMap writeCache, ArrayMap classCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.classCache = classCache;
    }

    public abstract BlockStream createChild();

    public abstract boolean seekToField(int id);

    public abstract void beginField(int id);
}
