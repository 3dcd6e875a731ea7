/*
 * Checks start-up and persistence. The first grid is a 4 by 4 of script words that agree wherever
 * they cross. Starting also launches a dice progress screen that ignores Back and closes on its
 * own. A grid left behind comes back unchanged on the next start, unless it no longer fits the
 * screen width.
 */
package com.fensatro.daldetor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.daldetor.core.CrosswordDb;

import com.fensatro.daldetor.utils.progressbar.VITCustomProgressBar;
import com.fensatro.daldetor.utils.progressbar.VITDicesProgressDrawable;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void dropDatabase() {
        CrosswordDb.getInstance(null, null);
    }

    @Test
    public void startBuildsGridOfCrossingDictionaryWords() throws Exception {
        MainActivity activity = Play.start().get();

        assertEquals("0", ((TextView) activity.findViewById(R.id.activity_main_victories_tv)).getText().toString());
        // Without qualifiers the grid side is 4; the w480dp test gets a bigger one.
        assertEquals(4, Play.gridSide(activity));
        List<Play.Word> words = Play.assertWordsFrom(activity, "enkros.sql");
        for (Play.Word across : words) {
            for (Play.Word down : words) {
                for (int i = 0; i < across.cells.size(); i++) {
                    // Cells are matched by view id: j is where the other word holds the same cell,
                    // or -1.
                    int j = down.cells.indexOf(across.cells.get(i));
                    // across != down skips a word paired with itself, whose letters would
                    // trivially agree.
                    if (across != down && j >= 0) {
                        assertEquals(across.answer + " crosses " + down.answer,
                                across.answer.charAt(i), down.answer.charAt(j));
                    }
                }
            }
        }
    }

    @Test
    public void progressScreenShowsDiceIgnoresBackAndClosesAfterTwoSeconds() {
        MainActivity activity = Play.start().get();
        // MainActivity started the progress screen itself; the test replays that intent.
        Intent progress = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), progress.getComponent().getClassName());
        ProgressActivity screen = Robolectric.buildActivity(ProgressActivity.class, progress).setup().get();

        VITCustomProgressBar bar = screen.findViewById(R.id.progress);
        assertTrue(bar.getIndeterminateDrawable() instanceof VITDicesProgressDrawable);
        // Back is ignored, so the screen is not finishing after 1.5 s.
        screen.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(screen.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // By 2.1 s in total it finishes, so the close falls between those two times.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingSavesGridAndNextStartRestoresIt() {
        ActivityController<MainActivity> controller = Play.start();
        MainActivity activity = controller.get();
        List<Play.Word> words = Play.words(activity);
        // One solved word makes the saved state differ from a fresh grid.
        Play.solve(activity, words.get(0));
        String screen = Launcher.screen(activity);
        controller.pause().stop().destroy();

        MainActivity restored = Play.start().get();
        // The restored screen has the same victories, letters and blanks, and the check below
        // finds the same answers in the same order.
        assertEquals(screen, Launcher.screen(restored));
        List<Play.Word> again = Play.words(restored);
        for (int i = 0; i < words.size(); i++) {
            assertEquals(words.get(i).answer, again.get(i).answer);
        }
    }

    @Test
    @Config(qualifiers = "w480dp")
    public void savedGridThatNoLongerFitsTheScreenGivesWayToANewOne() throws Exception {
        ActivityController<MainActivity> wide = Play.start();
        assertTrue(Play.gridSide(wide.get()) > 4);
        wide.pause().stop().destroy();

        // A narrower screen for the next start, where the saved wider grid no longer fits.
        RuntimeEnvironment.setQualifiers("w320dp");
        ActivityController<MainActivity> narrow = Play.start();
        // A new 4 by 4 grid replaces the saved one.
        assertEquals(4, Play.gridSide(narrow.get()));
        Play.assertWordsFrom(narrow.get(), "enkros.sql");
        String screen = Launcher.screen(narrow.get());
        narrow.pause().stop().destroy();
        // The replacement was saved in turn, so a third start at the same width shows it again.
        assertEquals(screen, Launcher.screen(Play.start().get()));
    }
}
