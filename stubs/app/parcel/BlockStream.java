/* Stand-in (not the library's own code): a small replacement for a library-internal piece that the decompiled
 * parcel stream names: a stream of numbered field blocks with its caches. */
package app.parcel;

import app.collection.CacheMap;

public abstract class BlockStream {
    public final CacheMap readCache;
    public final CacheMap writeCache;
    public final CacheMap classCache;

    public BlockStream(CacheMap readCache, CacheMap writeCache, CacheMap classCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.classCache = classCache;
    }

    public abstract BlockStream createChild();

    public abstract boolean seekToField(int id);

    public abstract void beginField(int id);
}
