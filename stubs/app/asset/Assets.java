/* Stand-in (not the library's own code): a small replacement for a library-internal piece that the decompiled
 * asset loader names; nothing in the app's jobs reaches it. */
package app.asset;

import android.content.Context;

import java.io.Serializable;
import java.util.concurrent.Executor;

public final class Assets {
    /** The profile file signatures by platform level: "pro" and a version number. */
    public static final byte[] SIGNATURE_API_25 = {'p', 'r', 'o', 0, '0', '0', '1', 0};
    public static final byte[] SIGNATURE_API_26 = {'p', 'r', 'o', 0, '0', '0', '5', 0};
    public static final byte[] SIGNATURE_API_27 = {'p', 'r', 'o', 0, '0', '0', '9', 0};
    public static final byte[] SIGNATURE_API_28 = {'p', 'r', 'o', 0, '0', '1', '0', 0};
    public static final byte[] SIGNATURE_API_31 = {'p', 'r', 'o', 0, '0', '1', '5', 0};

    /** Reports each result to the log of results it keeps. */
    public static final LoaderCallback DEFAULT_CALLBACK = new LoaderCallback() {
        @Override
        public void onResult(int state, Serializable result) {
            lastState = state;
        }

        @Override
        public void onCompressedAsset() {
            lastState = -1;
        }
    };

    public static volatile int lastState;

    /** Loads the asset through an AssetLoader on the given executor and reports whether it exists. */
    public static void load(Context context, Executor executor, LoaderCallback callback, boolean force) {
        AssetLoader loader = new AssetLoader(context.getAssets(), executor, callback, "dexopt/baseline.prof", context.getCacheDir());
        try {
            loader.loaded = loader.openAsset(context.getAssets(), loader.assetName) != null;
        } catch (java.io.IOException e) {
            loader.loaded = false;
        }
        loader.dispatch(loader.loaded ? 1 : 0, force);
    }
}
