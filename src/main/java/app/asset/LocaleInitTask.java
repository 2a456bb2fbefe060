/*
 * Runs one of three start-up jobs chosen by mode. Mode 0 hands a mode-1 copy of itself to a new
 * one-thread executor, and mode 1 loads assets through Assets with an inline executor. Any other
 * mode copies stored locale tags into the system's per-app locales, but only on Android 13 and up
 * and only while the AppLocalesMetadataHolderService component is not yet enabled. It then enables
 * that component, so later runs skip the copy. The default mode sets
 * ActivityDelegate.localesSynced on every run, whatever the SDK level.
 */
package app.asset;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.app.LocaleManager;
import android.os.LocaleList;

import androidx.core.os.LocaleListCompat;

import compat.ActivityDelegate;
import compat.ActivityDelegateImpl;
import storage.LocaleStore;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Mode 0 schedules mode 1 on a single-thread executor, mode 1 runs the asset load,
 * any other mode syncs the stored application locales with the system.
 */
public final class LocaleInitTask implements Runnable {

	private final int mode;
	private final Context context;

	public LocaleInitTask(final Context context, final int mode) {
		this.mode = mode;
		this.context = context;
	}
	
	@Override
	public final void run(){
		
		switch (mode){
			// With zero core threads, one max thread and an unbounded queue, the executor starts a
			// single worker for this task. The zero keep-alive lets that thread end as soon as the
			// queue is empty.
			case 0 -> new ThreadPoolExecutor(
				0, // Core pool size
				1, // Max pool size
				0L, // Keep alive duration
				TimeUnit.MILLISECONDS, // Time unit for keep alive duration
				new LinkedBlockingQueue<Runnable>()
			).execute(new LocaleInitTask(context, 1));

			case 1 -> {
				// Runnable::run serves as the Executor, so anything handed to it runs at once on
				// this worker thread instead of being queued.
				Assets.load(context, Runnable::run, Assets.DEFAULT_CALLBACK, false);
			}

			default -> {
				final int sdk = Build.VERSION.SDK_INT;
				if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            		final ComponentName componentName =
                    new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
            		final PackageManager pm = context.getPackageManager();
            		// The enabled state of the component works as a done flag: once it is set
            		// below, this whole block is skipped on later runs.
            		if (pm.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                		LocaleListCompat appLocales;
                		found: {
                			if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                				// Read the locales from the first live delegate that still has a context
                				final Iterator<WeakReference<ActivityDelegate>> iterator = ActivityDelegate.activeDelegates.iterator();
                				// Only the first delegate that is still reachable and has a
                				// context is asked. If that context gives no locale service, the
                				// loop stops and the empty list is used.
                				while (iterator.hasNext()) {
                					final ActivityDelegate delegate = iterator.next().get();
                					if (delegate == null) {
                						continue;
                					}
                					final Context delegateContext = ((ActivityDelegateImpl) delegate).context;
                					if (delegateContext == null) {
                						continue;
                					}
                					final Object localeService = delegateContext.getSystemService(Context.LOCALE_SERVICE);
                					if (localeService != null) {
                						final LocaleList locales = ((LocaleManager) localeService).getApplicationLocales();
                						appLocales = LocaleListCompat.wrap(locales);
                						break found;
                					}
                					break;
                				}
                				appLocales = LocaleListCompat.getEmptyLocaleList();
                			} else {
                				appLocales = ActivityDelegate.storedLocales;
                				if (appLocales == null) {
                					appLocales = LocaleListCompat.getEmptyLocaleList();
                				}
                			}
                		}
                		// An empty list means no app locale is set in the system yet, so the tags
                		// saved by LocaleStore are pushed to LocaleManager. A non-empty list is
                		// left as it is.
                		if (appLocales.isEmpty()) {
                    		final String currentLocales = LocaleStore.readLocaleTags(context);
                    		final Object localeService = context.getSystemService(Context.LOCALE_SERVICE);
                    		if (localeService != null) {
                        		((LocaleManager) localeService).setApplicationLocales(LocaleList.forLanguageTags(currentLocales));
                    			}
                		}
                		// DONT_KILL_APP enables the component without stopping the running
                		// process.
                		pm.setComponentEnabledSetting(
                        		componentName,
                        		PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        		PackageManager.DONT_KILL_APP);
            			}
        		}
				ActivityDelegate.localesSynced = true;
			}
			
		}
	}
}
