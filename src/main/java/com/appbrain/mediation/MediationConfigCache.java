/*
 * Caches mediation configs per ad type and ad id, both in memory and in the ab_mediation_cfg
 * preferences. It fetches a new config from the server when the cached copy is missing or no
 * longer fresh. Stored entries are restored when the singleton is built, and after each successful
 * fetch the whole preference file is rewritten with every config that is still fresh. Callers get
 * the result through a ResultCallback: directly on a cache hit, or after the background task on a
 * fetch. The result is null when no AdSpec exists or the request fails.
 */
package com.appbrain.mediation;

import android.content.SharedPreferences;
import android.util.Base64;

import com.appbrain.AdId;
import com.appbrain.internal.SdkState;
import com.appbrain.internal.ServerApi;
import com.appbrain.messages.MediationProtos.MediationConfig;
import com.appbrain.messages.MediationProtos.MediationConfigRequest;
import com.appbrain.protocol.AdProtos.AdSpec;
import com.appbrain.protocol.AdProtos.AdSpec.AdType;
import com.appbrain.rpc.RpcException;
import com.appbrain.util.AppContext;
import com.appbrain.util.BackgroundTask;
import com.appbrain.util.ResultCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MediationConfigCache {
	private static final String TAG = MediationConfigCache.class.getSimpleName();
	/**
	 * A config is kept for at most one day, or 30 seconds in test mode.
	 */
	private static final long LONG_CACHE_MS = TimeUnit.DAYS.toMillis(1);
	private static final long SHORT_CACHE_MS = TimeUnit.SECONDS.toMillis(30);

	private static MediationConfigCache instance;

	public static MediationConfigCache getInstance() {
		if (instance == null) {
			instance = new MediationConfigCache();
		}
		return instance;
	}

	private final ServerApi network = ServerApi.getInstance();
	private final SharedPreferences prefs = AppContext.get().getSharedPreferences("ab_mediation_cfg", 0);
	private final Map configs = loadSavedConfigs();

	private MediationConfigCache() {
	}

	private Map loadSavedConfigs() {
		Map ret = new HashMap();
		for (Map.Entry e : prefs.getAll().entrySet()) {
			try {
				// Stored values have the form expiry millis, an underscore, then the Base64
				// config; splitting with a limit of 2 keeps everything after the first underscore
				// as the config. Any parse error skips the entry.
				String[] stringParts = ((String) e.getValue()).split("_", 2);
				long expiryMs = Long.parseLong(stringParts[0]);
				if (isFresh(expiryMs)) {
					final MediationConfig config = MediationConfig.parse(Base64.decode(stringParts[1], 0));
					ret.put(e.getKey(), new CachedConfig(config, expiryMs));
				}
			} catch (Exception ignored) {
				new StringBuilder("Couldn't restore MediationConfig: ").append((String) e.getKey());
			}
		}
		return ret;
	}

	public final void fetch(final AdId adId, AdType adType, final ResultCallback callback) {
		final AdSpec cps = MediationAdapters.getAdSpec(adId, adType);
		if (cps == null) {
			callback.onResult(null);
			return;
		}
		// The key is the ad type name and the ad id value joined by a slash, for example
		// INTERSTITIAL/ followed by the id value.
		String key = adType.name() + "/" + adId.getValue();
		final CachedConfig cached = (CachedConfig) configs.get(key);
		if (cached != null && isFresh(cached.expiry)) {
			log("Returning existing mediation config", cached.config);
			callback.onResult(cached.config);
		} else {
			final String cacheKey = key;
			new BackgroundTask() {
				private MediationConfig fetchConfig() {
					MediationConfig mediationConfigResponse = null;
					try {
						MediationConfigRequest.Builder request = MediationConfigRequest.newBuilder().setAdSpec(cps);
						// When a stale cached config exists, its id is sent along with the
						// request.
						if (cached != null) {
							request.setPreviousConfigId(cached.config.getId());
						}
						mediationConfigResponse = network.requestMediationConfig((MediationConfigRequest) request.build());
					} catch (IOException e) {
					} catch (RpcException e) {
					}
					return mediationConfigResponse;
				}

				@Override
				protected final Object doInBackground() {
					return fetchConfig();
				}

				@Override
				protected final void onPostExecute(Object result) {
					MediationConfig config = (MediationConfig) result;
					log("Fetched new mediation config from server", config);
					if (config != null) {
						// Expiry is now plus the shorter of the cache duration and the server's
						// validity. For example, a validity of 3600 s outside test mode gives now
						// + 3,600,000 ms. A validity of 0 makes the config stale at once, though
						// it is still returned.
						long expiry = Math.min(getCacheDuration(), 1000L * config.getValiditySeconds()) +
								System.currentTimeMillis();
						configs.put(cacheKey, new CachedConfig(config, expiry));
						SharedPreferences.Editor editor = prefs.edit();
						// Clearing first and writing back only fresh entries removes expired
						// configs from storage.
						editor.clear();
						for (Map.Entry entry : (Set<Map.Entry>) configs.entrySet()) {
							CachedConfig v = (CachedConfig) entry.getValue();
							if (isFresh(v.expiry)) {
								editor.putString((String) entry.getKey(), v.expiry + "_" +
										Base64.encodeToString(v.config.toBytes(), 0));
							}
						}
						editor.apply();
					}
					callback.onResult(config);
				}
			}.execute(new Void[0]);
		}
	}

	private static void log(String msg, MediationConfig config) {
		StringBuilder builder = new StringBuilder(msg);
		builder.append(":");
		if (config == null) {
			builder.append(" null");
		} else {
			builder.append("\n");
			for (int i = 0; i < config.getEntryCount(); i++) {
				builder.append(config.getEntry(i).getName());
				builder.append(" -> ");
				builder.append(config.getEntryTimeout(i));
				builder.append("\n");
			}
			builder.append("Valid : ");
			builder.append(config.getValiditySeconds());
			builder.append(" secs\n");
			builder.append("ID : ");
			builder.append(config.getId());
		}
	}

	/**
	 * A config is fresh when its expiry is in the future but less than one cache duration away. A
	 * stored expiry more than a day ahead (30 s in test mode) is therefore treated as stale.
	 */
	private static boolean isFresh(long expiryMs) {
		long delta = expiryMs - System.currentTimeMillis();
		return delta > 0 && delta < getCacheDuration();
	}

	private static long getCacheDuration() {
		return SdkState.getInstance().isTestMode() ? SHORT_CACHE_MS : LONG_CACHE_MS;
	}

	private static final class CachedConfig {
		private final MediationConfig config;
		private final long expiry;

		private CachedConfig(MediationConfig config, long expiry) {
			this.config = config;
			this.expiry = expiry;
		}
	}
}
