/*
 * Drives one interstitial request: create opens a tracking event, load fetches the mediation
 * config in the background, and loadNext walks its entries through the AdWaterfall one loader at a
 * time until one loads or none remain. Loader callbacks report into the event tracker and the
 * InterstitialListener, and show hands the selected loader over for display. destroy can be called
 * directly and is also reached on no fill, a show failure, a dismissal or the activity being
 * destroyed. It tears everything down once, on the main thread.
 */
package com.appbrain.mediation;

import android.app.Activity;

import com.appbrain.AdId;
import com.appbrain.InterstitialListener;
import com.appbrain.internal.ActivityLifecycleWatcher;
import com.appbrain.internal.RemoteSettings;
import com.appbrain.messages.MediationProtos.MediationConfig;
import com.appbrain.messages.MediationProtos.MediationEntry;
import com.appbrain.protocol.AdProtos.AdSpec.AdType;
import com.appbrain.util.BackgroundExecutor;
import com.appbrain.util.MainThread;
import com.appbrain.util.ResultCallback;

/**
 * Class that takes care of loading and showing ads for a single ad id.
 */
public class InterstitialController {
	static final String TAG = InterstitialController.class.getSimpleName();
	final Activity activity;
	final AdId adId;
	final String requestId;
	final InterstitialListener listener;
	boolean destroyed;
	/**
	 * Set once a delayed retry of loadNext has been posted. Nothing in this class clears it, so
	 * this controller schedules at most one retry.
	 */
	boolean retryScheduled;
	final ConfigQueue configs = new ConfigQueue();
	final AdWaterfall adWaterfall = new AdWaterfall();
	/**
	 * Cleared as soon as any loader reports NO_FILL, and then passed to each later loader's load
	 * call.
	 */
	boolean canRetry = true;

	private final ActivityLifecycleWatcher.Listener lifecycleListener;

	private InterstitialController(Activity activity, AdId adId, String requestId, InterstitialListener listener) {
		this.activity = activity;
		this.adId = adId;
		this.requestId = requestId;
		this.listener = listener;
		lifecycleListener = ActivityLifecycleWatcher.register(activity, new ActivityLifecycleWatcher.Listener() {
			@Override
			public void onActivityPaused() {
			}

			@Override
			public void onActivityResumed() {
			}

			@Override
			public void onActivityDestroyed() {
				destroy();
			}
		});
	}

	public static InterstitialController create(Activity activity, AdId adId, InterstitialListener listener) {
		String requestId = InterstitialEventTracker.getInstance().createEvent(adId, AdType.INTERSTITIAL);
		return new InterstitialController(activity, adId, requestId, listener);
	}

	final void failWithNoFill() {
		InterstitialEventTracker.getInstance().markFinished(requestId);
		destroy();
		listener.onAdFailedToLoad(InterstitialListener.FailureReason.NO_FILL);
	}

	private static void loadNext(final InterstitialController s) {
		// Starts at most one new loader per call. The loop repeats only when an entry has no
		// adapter, and it stops while any loader is loading or loaded, or after a show.
		while (!s.adWaterfall.hasActive()) {
			final MediationEntry nextMediation = s.configs.next();
			if (nextMediation == null) {
				// When the entries are exhausted but some loader timed out rather than failed,
				// this waits for the medinwati setting (10 s by default) and runs loadNext again
				// instead of reporting no fill.
				if (s.adWaterfall.hasTimedOut()) {
					if (!s.retryScheduled) {
						s.retryScheduled = true;
						long waterfallRetryMs = RemoteSettings.getInstance().getLong("medinwati", 10 * 1000L);
						MainThread.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadNext(s);
							}
						}, waterfallRetryMs);
					}
				} else {
					s.failWithNoFill();
				}
				break;
			} else {
				new StringBuilder("Loading interstitial from waterfall for: ").append(nextMediation);
				MediationAdapters.Adapter ad = MediationAdapters.createAdapter(nextMediation);
				if (ad == null) {
					InterstitialEventTracker.getInstance().markFailed(s.requestId, nextMediation.getData(),
							MediationError.ADAPTER_NOT_FOUND);
					continue;
				}
				InterstitialLoader i = new InterstitialLoader(s.activity, ad, nextMediation,
						new InterstitialLoader.Listener() {
							private boolean clicked;

							@Override
							public void onLoaded() {
								// Read before selectBest so that only the first successful load
								// calls onAdLoaded; later loads just re-run the selection.
								boolean alreadyADisplayed = s.adWaterfall.hasSelected();
								s.adWaterfall.selectBest();
								InterstitialEventTracker.getInstance().markLoaded(
										s.requestId, nextMediation.getData());
								if (!alreadyADisplayed) {
									s.listener.onAdLoaded();
								}
							}

							@Override
							public void onLoadFailed(MediationError reason) {
								if (reason == MediationError.NO_FILL) {
									s.canRetry = false;
								}
								InterstitialEventTracker.getInstance().markFailed(
										s.requestId, nextMediation.getData(), reason);
								// Each failure moves the waterfall on to the next config entry.
								loadNext(s);
							}

							@Override
							public void onShown() {
								InterstitialEventTracker.getInstance().markShown(
										s.requestId, nextMediation.getData());
								s.listener.onPresented();
							}

							@Override
							public void onShowFailed(MediationError reason) {
								InterstitialEventTracker.getInstance().markError(
										s.requestId, nextMediation.getData(), reason);
								s.destroy();
							}

							@Override
							public void onTimeout() {
								InterstitialEventTracker.getInstance().markTimedOut(
										s.requestId, nextMediation.getData());
							}

							@Override
							public void onDismissed() {
								InterstitialEventTracker.getInstance().markDone(s.requestId);
								s.destroy();
								s.listener.onDismissed(clicked);
							}

							@Override
							public void onClicked() {
								clicked = true;
								InterstitialEventTracker.getInstance().recordClosed(s.requestId);
								s.listener.onClick();
							}
						});
				s.adWaterfall.add(i);
				i.load(s.canRetry);
				break;
			}
		}
	}

	public void load() {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				new StringBuilder("Interstitial request for: ").append(adId);
				MediationConfigCache.getInstance().fetch(adId, AdType.INTERSTITIAL,
						new ResultCallback() {
					@Override
					public void onResult(Object result) {
						final MediationConfig config = (MediationConfig) result;
						// The controller may have been destroyed while the config was being
						// fetched; in that case the result is dropped without notifying the
						// listener.
						if (destroyed) {
							return;
						}
						if (config == null || config.getEntryCount() == 0) {
							new StringBuilder("No mediation config response: ").append(adId).append(", ").append(config);
							destroy();
							listener.onAdFailedToLoad(InterstitialListener.FailureReason.NO_FILL);
						} else {
							// Successfully got mediationConfigResponse from
							// server.
							InterstitialEventTracker.getInstance().setData(requestId, config.getId());
							configs.add(config);
							loadNext(InterstitialController.this);
						}
					}
				});
			}
		});
	}

	public boolean show() {
		if (!destroyed) {
			// takeSelected destroys the other loaders and marks the waterfall shown, so a second
			// call to show returns false.
			InterstitialLoader selected = adWaterfall.takeSelected();
			if (selected != null) {
				if (selected.show()) {
					InterstitialEventTracker.getInstance().markReady(requestId);
					return true;
				}
			}
		}
		return false;
	}

	public void destroy() {
		// Runs on the main thread and only once, guarded by destroyed, so repeated calls from
		// callbacks, from callers and from the lifecycle watcher have no further effect.
		MainThread.run(new Runnable() {
			@Override
			public void run() {
				if (!destroyed) {
					destroyed = true;
					adWaterfall.clear();
					ActivityLifecycleWatcher.unregister(lifecycleListener);
				}
			}
		});
	}
}
