package app.asset;

import java.io.Serializable;

/**
 * Results arrive through the loader's executor; compressed-asset reports arrive synchronously.
 */
public interface LoaderCallback {
	/** Receives a result code and its data, delivered through the loader's executor. */
	void onResult(int state, Serializable result);
	
	/** Called when an asset open fails with "compressed" in the message. */
	void onCompressedAsset();
}
