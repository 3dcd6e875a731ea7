/*
 * Plays whole rounds under Robolectric: opening clues, wrong and right answers, dialog typing,
 * hints and the hold-to-hide button, winning, new grids, and the row and column browse buttons.
 * Each test starts a fresh activity through Play. The tests rely on Play.words() listing row words
 * before column words. The same null-argument database call as in the other test classes runs
 * after each test.
 */
package com.fensatro.daldetor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.daldetor.core.CrosswordDb;
import app.daldetor.core.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @After
    public void dropDatabase() {
        CrosswordDb.getInstance(null, null);
    }

    private static String blank(Play.Word word) {
        // Every character becomes a space, so "CAT" gives three spaces, the text an unsolved word
        // shows.
        return word.answer.replaceAll(".", " ");
    }

    private static View dialogView(MainActivity activity, int id) {
        return Play.question(activity).getView().findViewById(id);
    }

    private static String boxes(MainActivity activity) {
        ViewGroup boxes = (ViewGroup) dialogView(activity, R.id.component_answer_opt_ll);
        String letters = "";
        for (int i = 0; i < boxes.getChildCount(); i++) {
            // Each answer box prints as [letter] and an empty box as [], so "[x][]" means the
            // first box is filled and the second is empty.
            letters += "[" + ((TextView) boxes.getChildAt(i)).getText() + "]";
        }
        return letters;
    }

    @Test
    public void tappingAWordHighlightsItAndOpensItsClue() throws Exception {
        MainActivity activity = Play.start().get();
        List<Play.Word> words = Play.words(activity);
        // The last listed word, which is a column word whenever the grid has one, since row words
        // come first.
        Play.Word down = words.get(words.size() - 1);
        Play.Word other = words.get(0);

        // Opened from its last letter cell instead of its separator, to show that any cell of a
        // word opens the same clue.
        Play.Word opened = Play.open(activity, down.cells.get(down.cells.size() - 1));
        assertEquals(down.answer, opened.answer);
        assertEquals(down.cells, opened.cells);
        String clue = Play.dictionary("enkros.sql").get(down.answer);
        // The clue shows with its first letter upper-cased, so "small cat" appears as "Small cat".
        assertEquals(clue.substring(0, 1).toUpperCase() + clue.substring(1),
                ((TextView) dialogView(activity, R.id.text)).getText().toString());
        // There is one answer box per letter.
        assertEquals(down.answer.length(), ((ViewGroup) dialogView(activity, R.id.component_answer_opt_ll)).getChildCount());

        // Tapping another word while a clue is open neither stacks a second dialog nor switches
        // the clue.
        Play.tap(activity.findViewById(other.opener));
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(down.answer, Play.question(activity).getArguments().getString("answer"));
    }

    @Test
    public void rightAnswerShowsTheWordAndWrongOnesLeaveTheGrid() {
        MainActivity activity = Play.start().get();
        Play.Word word = Play.words(activity).get(0);
        View right = activity.findViewById(R.id.correct_word);
        View wrong = activity.findViewById(R.id.wrong_word);

        Play.open(activity, word.opener);
        // An answer one letter short still counts as wrong.
        Play.answer(activity, word.answer.substring(1));
        assertNotNull(wrong.getAnimation());
        // Idling lets the wrong stamp finish, after which the dialog is gone.
        Play.idle();
        assertNull(Play.question(activity));
        Play.open(activity, word.opener);
        // Same length but a different first letter: Q, or X when the answer starts with Q, so it
        // can never match.
        Play.answer(activity, (word.answer.startsWith("Q") ? "X" : "Q") + word.answer.substring(1));
        assertNotNull(wrong.getAnimation());
        Play.idle();
        // A wrong answer leaves the word's cells blank.
        assertEquals(blank(word), Play.letters(activity, word));
        assertNull(right.getAnimation());

        Play.open(activity, word.opener);
        // Lower-case typing still counts as right.
        Play.type(activity, word.answer.toLowerCase());
        ((EditText) dialogView(activity, R.id.component_answer_opt_et)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNotNull(right.getAnimation());
        Play.idle();
        assertNull(Play.question(activity));
        assertFalse(activity.questionOpen);
        // The grid shows the stored answer, not the typed lower-case letters.
        assertEquals(word.answer, Play.letters(activity, word));
    }

    @Test
    public void dialogTypesHintsHidesAndCloses() {
        MainActivity activity = Play.start().get();
        Play.Word word = Play.open(activity, Play.words(activity).get(0).opener);
        String first = word.answer.substring(0, 1);
        String second = word.answer.substring(1, 2);

        Play.type(activity, "xy");
        // Typed letters fill the boxes from the left.
        assertTrue(boxes(activity).startsWith("[x][y]"));
        ((EditText) dialogView(activity, R.id.component_answer_opt_et)).setText("x");
        // Shortening the input empties the boxes behind it.
        assertTrue(boxes(activity).startsWith("[x][]"));
        ((EditText) dialogView(activity, R.id.component_answer_opt_et)).setText("");
        dialogView(activity, R.id.question_fragment_hint_btn).performClick();
        dialogView(activity, R.id.question_fragment_hint_btn).performClick();
        // Each hint press reveals the next letter of the answer into the boxes, starting from the
        // first.
        assertTrue(boxes(activity).startsWith("[" + first + "][" + second + "]"));

        View root = Play.question(activity).getView();
        View hide = dialogView(activity, R.id.question_fragment_dialog_hide_ib);
        long now = SystemClock.uptimeMillis();
        // Only the press matters here: holding the hide button fades the dialog background to
        // alpha 50 or less and hides the clue text.
        hide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(root.getBackground().getAlpha() <= 50);
        assertEquals(View.INVISIBLE, dialogView(activity, R.id.text).getVisibility());
        // Releasing restores full alpha 255 and the clue.
        hide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(255, root.getBackground().getAlpha());
        assertEquals(View.VISIBLE, dialogView(activity, R.id.text).getVisibility());

        Play.tap(dialogView(activity, R.id.question_fragment_dialog_close_ib));
        assertNull(Play.question(activity));
        assertFalse(activity.questionOpen);
    }

    @Test
    public void solvingTheLastWordWinsOncePerGrid() {
        final List<DataSource> sounds = new ArrayList<DataSource>();
        // Records each sound source the app prepares; MediaInfo(500, 0) gives it a 500 ms duration
        // and no preparing delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        MainActivity activity = Play.start().get();
        TextView victories = activity.findViewById(R.id.activity_main_victories_tv);
        List<Play.Word> words = Play.words(activity);
        // Solves every word but the first, so the win must wait for the last one.
        for (Play.Word word : words.subList(1, words.size())) {
            Play.solve(activity, word);
        }
        assertEquals("0", victories.getText().toString());

        Play.open(activity, words.get(0).opener);
        Play.answer(activity, words.get(0).answer);
        // Steps one main-looper task at a time instead of idling, so the win animation is still
        // set when checked.
        while (victories.getText().toString().equals("0")) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertEquals("1", victories.getText().toString());
        assertEquals(1, PrefsHelper.getIntPref(activity, "victories", 0));
        assertNotNull(activity.findViewById(R.id.win).getAnimation());
        // Only one sound source was prepared across all the solves and the win.
        assertEquals(1, sounds.size());

        Play.idle();
        // Solving a word again in a won grid leaves the count at 1.
        Play.solve(activity, words.get(0));
        assertEquals("1", victories.getText().toString());
    }

    @Test
    public void newCrosswordButtonBuildsAFreshGrid() throws Exception {
        MainActivity activity = Play.start().get();
        List<Play.Word> old = Play.words(activity);

        Play.tap(Play.button(activity, R.string.new_crossword));
        // The new grid must be valid on its own and share no answer with the old one.
        for (Play.Word word : Play.assertWordsFrom(activity, "enkros.sql")) {
            for (Play.Word before : old) {
                assertFalse(word.answer + " again", word.answer.equals(before.answer));
            }
        }
    }

    @Test
    public void rowAndColumnButtonsHighlightTheNextWordAndWrapRound() {
        MainActivity activity = Play.start().get();
        List<Play.Word> across = new ArrayList<Play.Word>();
        List<Play.Word> down = new ArrayList<Play.Word>();
        // A grid can come out with no word in one direction; the player then asks for a new one.
        while (across.isEmpty() || down.isEmpty()) {
            across.clear();
            down.clear();
            // Odd openers are row separators and even ones column separators, as Play.words()
            // computes them.
            for (Play.Word word : Play.words(activity)) {
                (word.opener % 2 == 1 ? across : down).add(word);
            }
            if (across.isEmpty() || down.isEmpty()) {
                Play.tap(Play.button(activity, R.string.new_crossword));
            }
        }

        // Taps one more time than the count so the last tap checks the wrap: with three row words,
        // rounds 0 to 3 expect words 0, 1, 2 and then 0 again.
        for (int round = 0; round <= across.size(); round++) {
            Play.tap(Play.button(activity, R.string.rows));
            // The first tap highlights the first row word, so the buttons start from the top of
            // the list.
            assertEquals(across.get(round % across.size()).cells, Play.highlighted(activity));
        }
        for (int round = 0; round <= down.size(); round++) {
            Play.tap(Play.button(activity, R.string.columns));
            assertEquals(down.get(round % down.size()).cells, Play.highlighted(activity));
        }
    }
}
