/*
 * Answers whether an ad id is among the ids listed under the remote setting medadids. It rebuilds
 * that set from the setting only when the remote settings' last-update value has changed.
 */
package com.appbrain.mediation;

import com.appbrain.AdId;
import com.appbrain.internal.RemoteSettings;

import java.util.HashSet;
import java.util.Set;

public final class ExcludedAdsSet {
	private static final ExcludedAdsSet instance = new ExcludedAdsSet();
	private final Set ids = new HashSet();
	private long lastRefresh;

	public static ExcludedAdsSet getInstance() {
		return instance;
	}

	/**
	 * A null id returns false without reading any settings.
	 */
	public synchronized boolean contains(AdId adId) {
		if (adId != null) {
			long now = RemoteSettings.getInstance().getLastUpdate();
			if (lastRefresh != now) {
				lastRefresh = now;
				ids.clear();
				String idsStr = RemoteSettings.getInstance().getString("medadids", (String) null);
				if (idsStr != null) {
					// Tokens are split on single spaces, and any token that AdId.parse rejects is
					// skipped.
					for (String adIdString : idsStr.split(" ")) {
						AdId id = AdId.parse(adIdString);
						if (id != null) {
							ids.add(id);
						}
					}
				}
			}
			if (ids.contains(adId)) {
				return true;
			}
		}
		return false;
	}
}
