/*
 * Checks the language choice end to end. The settings dialog marks the current language, and
 * picking Russian closes it, stores "ru" and rebuilds the grid from the Russian script. That
 * choice survives a restart. When nothing is stored, the device locale picks the first grid:
 * Spanish maps to its own script, while another locale falls back to English.
 */
package com.fensatro.daldetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import app.daldetor.core.CrosswordDb;
import app.daldetor.core.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @After
    public void dropDatabase() {
        // Runs after every test with null arguments; the Russian test makes the same call between
        // its two starts.
        CrosswordDb.getInstance(null, null);
    }

    private static int icon(View dialog, int id) {
        // Compares drawables by the resource id Robolectric recorded when loading them, so a
        // selected icon is told apart by its id.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void choosingRussianBuildsRussianGridAndKeepsTheChoice() throws Exception {
        ActivityController<MainActivity> controller = Play.start();
        MainActivity activity = controller.get();
        View settings = Play.button(activity, R.string.settings);

        Play.tap(settings);
        DialogFragment dialog = Play.dialog(activity, "settingsDialog");
        View content = dialog.getView();
        // Before any choice, the English icon shows selected and the Russian one unselected.
        assertEquals(R.drawable.icon_selected_english, icon(content, R.id.settings_fragment_dialog_english));
        assertEquals(R.drawable.icon_russian, icon(content, R.id.settings_fragment_dialog_russian));
        // A second tap while the dialog is up must not add another fragment.
        Play.tap(settings);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());

        Play.tap(content.findViewById(R.id.settings_fragment_dialog_russian));
        // Choosing a language dismisses the dialog by itself.
        assertNull(Play.dialog(activity, "settingsDialog"));
        assertEquals("ru", PrefsHelper.getStringPref(activity, "currentLanguage", ""));
        Play.assertWordsFrom(activity, "rukros.sql");

        controller.pause().stop().destroy();
        CrosswordDb.getInstance(null, null);
        // Starts afresh within the same test, so the stored preference, not the device locale,
        // decides the language.
        MainActivity next = Play.start().get();
        Play.tap(Play.button(next, R.string.new_crossword));
        Play.assertWordsFrom(next, "rukros.sql");
        Play.tap(Play.button(next, R.string.settings));
        content = Play.dialog(next, "settingsDialog").getView();
        assertEquals(R.drawable.icon_selected_russian, icon(content, R.id.settings_fragment_dialog_russian));
        // Closing through this button also clears the activity's settingsOpen flag.
        Play.tap(content.findViewById(R.id.settings_fragment_dialog_close_ib));
        assertNull(Play.dialog(next, "settingsDialog"));
        assertFalse(next.settingsOpen);
    }

    @Test
    @Config(qualifiers = "es")
    public void firstStartOnASpanishDeviceIsSpanish() throws Exception {
        Play.assertWordsFrom(Play.start().get(), "eskros.sql");
    }

    @Test
    @Config(qualifiers = "de")
    public void firstStartOnADeviceInAnotherLanguageIsEnglish() throws Exception {
        Play.assertWordsFrom(Play.start().get(), "enkros.sql");
    }
}
