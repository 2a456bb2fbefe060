/* Stand-in (not the library's own code): a small replacement for a library-internal piece that the decompiled
 * asset loader names: one chunk of a loaded asset. */
package app.asset;

public final class Chunk {
    public byte[] data;
}
