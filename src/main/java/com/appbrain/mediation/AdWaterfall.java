/*
 * Holds the interstitial loaders started for one request in insertion order, chooses which loaded
 * one will be shown and destroys the others. The controller adds loaders, asks hasActive and
 * hasTimedOut whether to start another, calls selectBest after each load and calls takeSelected
 * once to show. After that call, the shown flag makes hasActive return true and takeSelected
 * return null.
 */
package com.appbrain.mediation;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for handling multiple InterstitialLoaders in a waterfall.
 */
class AdWaterfall {
	private static final String TAG = AdWaterfall.class.getSimpleName();
	private InterstitialLoader selected;
	private final List<InterstitialLoader> loaders = new ArrayList<>();
	private boolean shown;

	final InterstitialLoader takeSelected() {
		if (shown || selected == null) {
			return null;
		}
		for (InterstitialLoader i : loaders) {
			if (i != selected) {
				i.destroy();
			}
		}
		shown = true;
		return selected;
	}

	final void add(InterstitialLoader i) {
		if (shown) {
			new IllegalStateException("Interstitial already shown");
		} else {
			loaders.add(i);
		}
	}

	final boolean hasActive() {
		if (!shown) {
			for (InterstitialLoader i : loaders) {
				InterstitialLoader.State state = i.getState();
				if (state == InterstitialLoader.State.LOADING
						|| state == InterstitialLoader.State.LOADED) {
					new StringBuilder("Active interstitial found: ").append(state);
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	final boolean hasTimedOut() {
		for (InterstitialLoader i : loaders) {
			if (i.getState() == InterstitialLoader.State.LOADING_TIMEOUT) {
				return true;
			}
		}
		return false;
	}

	final boolean hasSelected() {
		return selected != null;
	}

	/**
	 * Keeps the first LOADED loader and destroys every loader after it, whatever its state. For
	 * example, [failed A, loaded B, loading C] selects B and destroys C, leaving A in place.
	 */
	final void selectBest() {
		if (shown) {
			new IllegalStateException("Interstitial already shown");
		} else {
			selected = null;
			for (InterstitialLoader i : loaders) {
				if (selected != null) {
					i.destroy();
				} else if (i.getState() == InterstitialLoader.State.LOADED) {
					selected = i;
				}
			}
		}
	}

	final void clear() {
		for (InterstitialLoader i : loaders) {
			i.destroy();
		}
		loaders.clear();
		selected = null;
	}
}
