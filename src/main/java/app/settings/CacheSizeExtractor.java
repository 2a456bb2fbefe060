/*
 * Returns an InstalledApp's dataSize, not its cacheSize, as a long key.
 */
package app.settings;

import app.model.InstalledApp;

import java.util.function.ToLongFunction;

public final class CacheSizeExtractor implements ToLongFunction {

    public CacheSizeExtractor() {
    }

    @Override
    public final long applyAsLong(Object input) {
        return ((InstalledApp) input).dataSize;
    }
}
