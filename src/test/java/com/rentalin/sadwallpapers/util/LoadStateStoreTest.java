/*
 * Checks that LoadStateStore keeps a loaded flag, 0 or 1, for each pair of key and category. The
 * flag reads 0 until markLoaded, persists so that a new instance sees it, and drops back to 0
 * after markNotLoaded.
 */
package com.rentalin.sadwallpapers.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoadStateStoreTest {

    @Test
    public void stateIsKeptPerKeyAndCategory() {
        LoadStateStore states = new LoadStateStore(RuntimeEnvironment.getApplication());
        assertEquals(0, states.getState("cat_gifs", "3").intValue());

        states.markLoaded("cat_gifs", "3");
        assertEquals(1, new LoadStateStore(RuntimeEnvironment.getApplication()).getState("cat_gifs", "3").intValue());
        // Marking ("cat_gifs", "3") leaves both another category under the same key and the same
        // category under another key at 0.
        assertEquals(0, states.getState("cat_gifs", "4").intValue());
        assertEquals(0, states.getState("cat_wallpapers", "3").intValue());

        states.markNotLoaded("cat_gifs", "3");
        assertEquals(0, states.getState("cat_gifs", "3").intValue());
    }
}
