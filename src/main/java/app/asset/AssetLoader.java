package app.asset;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

/**
 * Holds the inputs of an asset job and picks the signature bytes for the running SDK level.
 */
public final class AssetLoader {

	public final LoaderCallback callback;
	public final Executor executor;
	public boolean loaded = false;
	public final String assetName;
	public final File cacheFile;
	public final byte[] signature;
	public Chunk[] chunks;
	public byte[] digest;

	public AssetLoader(final AssetManager ainst, final Executor etor, final LoaderCallback callback, final String assetName, final File cacheDir) {
		this.executor = etor;
		this.callback = callback;
		this.assetName = assetName;
		// cacheFile holds the directory passed as cacheDir, not a file inside it.
		this.cacheFile = cacheDir;
		// Only SDK 25 through 34 have signature bytes, with 31–34 and 28–30 sharing one array
		// each. Any other level leaves signature null.
		signature = switch (Build.VERSION.SDK_INT) {
			case 34 -> Assets.SIGNATURE_API_31;
			case 33 -> Assets.SIGNATURE_API_31;
			case 32 -> Assets.SIGNATURE_API_31;
			case 31 -> Assets.SIGNATURE_API_31;
			case 30 -> Assets.SIGNATURE_API_28;
			case 29 -> Assets.SIGNATURE_API_28;
			case 28 -> Assets.SIGNATURE_API_28;
			case 27 -> Assets.SIGNATURE_API_27;
			case 26 -> Assets.SIGNATURE_API_26;
			case 25 -> Assets.SIGNATURE_API_25;
			default  -> null;
		};
	}

	/**
	 * Opens an asset as a stream; returns null when it is missing and reports
	 * compressed assets to the callback.
	 */
	public final FileInputStream openAsset(final AssetManager ainst, final String Name) throws IOException {
		FileInputStream fis = null;
		try {
			// openFd works only for assets stored uncompressed. A compressed one makes it throw
			// FileNotFoundException, whose message is checked below.
			final AssetFileDescriptor afd = ainst.openFd(Name);
			fis = afd.createInputStream();
		}catch (FileNotFoundException e){
			final String exMsg = e.getMessage();
			if (exMsg != null && exMsg.contains("compressed")){
				callback.onCompressedAsset();
			}
		}
		// Null for a missing or compressed asset; other IOExceptions reach the caller.
		return fis;
	}

	/**
	 * Delivers {@code key} and {@code payload} to {@link LoaderCallback#onResult}
	 * through {@link #executor}.
	 */
	public final void dispatch(final int key, final Serializable payload) {
		// Kind 0 makes RemapTask call callback.onResult on the executor's thread.
		final RemapTask fuCallback = new RemapTask(this, key, payload, 0);
		executor.execute(fuCallback);
	}
}
