/*
 * Drives the language, contact and about dialogs under Robolectric and checks what they leave
 * behind in stored preferences and started intents. Each test builds a real activity and opens a
 * dialog through a constructor, a menu item or a list click. It then presses buttons in the latest
 * dialog and reads the outcome from FavoritesStore, the default shared preferences or the shadow's
 * next started activity. The language is stored as the value of row "1" in table "preferences",
 * and the tests seed it first so the outcome does not depend on the device locale.
 */
package com.rentalin.sadwallpapers.activities;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.rentalin.sadwallpapers.R;
import com.rentalin.sadwallpapers.dialogs.ContactDialog;
import com.rentalin.sadwallpapers.dialogs.LanguageDialog;
import com.rentalin.sadwallpapers.util.FavoritesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void languageDialogSavesANewLanguageAndRestartsTheScreen() {
        // The "from" extra is checked at the end: the restart intent must carry the extras of the
        // intent this screen was started with.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", "test")).setup().get();
        FavoritesStore store = new FavoritesStore(main);
        // Seeding "en" makes the English button a choice of the language already in use, so the
        // first click tests the unchanged branch.
        store.setValue("1", "preferences", "language", "en");

        // The constructor alone shows the dialog, which ShadowDialog.getLatestDialog then returns.
        new LanguageDialog(main, main);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ingles).performClick();
        // Choosing the stored language neither starts a screen nor finishes this one.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        new LanguageDialog(main, main);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_portugues).performClick();
        // A different language is stored first, then the screen finishes and a fresh one is
        // started.
        assertEquals("pt", store.getPreference("1", "preferences").getValue());
        assertTrue(main.isFinishing());
        assertEquals("test", shadowOf(main).getNextStartedActivity().getStringExtra("from"));
    }

    @Test
    public void choosingSpanishFromTheMenuRestartsTheMainScreenInSpanish() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new FavoritesStore(main).setValue("1", "preferences", "language", "en");
        // The title is read before the switch to show that the restart, not the seed, changes it.
        assertEquals("Wallpapers", main.getSupportActionBar().getTitle().toString());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_language));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_espanol).performClick();
        Intent restart = shadowOf(main).getNextStartedActivity();
        // Replaying the restart intent into a new activity makes its title come from resources
        // resolved in the new language.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Fondos de pantalla", restarted.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void contactDialogWritesAnEmailToTheDevelopers() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = (ListView) about.findViewById(R.id.list);
        // Position 2 of the about list opens the contact dialog.
        shadowOf(list).performItemClick(2);

        Dialog contact = ShadowDialog.getLatestDialog();
        contact.findViewById(R.id.bt_send_mail_gen).performClick();
        Intent email = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"contact@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("General enquiry (Sad Wallpapers)", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Pressing send also dismisses the dialog.
        assertFalse(contact.isShowing());
    }

    @Test
    public void aboutSwitchesTheDailyNotificationsOffAndOpensThePolicy() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = (ListView) about.findViewById(R.id.list);

        // Position 1 opens the notifications dialog, and one press turns the switch off before OK
        // closes it. The default of true in getBoolean makes the assertion fail if nothing was
        // written.
        shadowOf(list).performItemClick(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sw).performClick();
        dialog.findViewById(R.id.bt_ok).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(about).getBoolean("prefNotif", true));

        // Position 3 starts the policy screen at once, with no dialog.
        shadowOf(list).performItemClick(3);
        assertEquals(PolicyActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
