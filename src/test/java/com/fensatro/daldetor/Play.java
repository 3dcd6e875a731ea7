/*
 * Drives the app through its own views under Robolectric, finding grid cells by computed ids:
 * letter cells at row * 100 + column with both even, and separators with one odd index. words()
 * walks the separators to open every word once. It reads each word's answer from the dialog
 * arguments and its cells from the running highlight animations. The tests then solve, compare or
 * restart from that list. Methods that tap idle the main looper afterwards, so each call sees the
 * app's reaction.
 */
package com.fensatro.daldetor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the game as a player would: starts it, taps its buttons and cells, answers in the clue
 * dialog, and finds each word of the grid by tapping it.
 */
final class Play {

    /**
     * One word of the grid: the view that opened it, its answer and its letter cells' view ids, in
     * order.
     */
    static final class Word {
        /**
         * Separator or cell id that was tapped: odd for row words, even for column words.
         */
        final int opener;
        final String answer;
        final List<Integer> cells;

        Word(int opener, String answer, List<Integer> cells) {
            this.opener = opener;
            this.answer = answer;
            this.cells = cells;
        }
    }

    /** Starts the game; the loader's background work runs at once, on the calling thread. */
    static ActivityController<MainActivity> start() {
        // Running background work inline leaves only the result callbacks on the main looper,
        // which idle() then delivers before start returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static int gridSide(MainActivity activity) {
        // Half the table's children, so 8 children give a 4 by 4 grid.
        return ((ViewGroup) activity.findViewById(R.id.table)).getChildCount() / 2;
    }

    /** Taps a view and lets the app answer, for example by opening a dialog. */
    static void tap(View view) {
        view.performClick();
        idle();
    }

    /** The main screen's button that shows the given text. */
    static Button button(MainActivity activity, int text) {
        ViewGroup buttons = activity.findViewById(R.id.activity_main_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            // Compared by resolved string, so the match follows the current locale.
            if (button.getText().toString().equals(activity.getString(text))) {
                return button;
            }
        }
        // Fails the test instead of returning null.
        throw new AssertionError("no button " + activity.getString(text));
    }

    static DialogFragment dialog(MainActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static DialogFragment question(MainActivity activity) {
        return dialog(activity, "questionDialog");
    }

    /** Letter cells that the fade animates: the highlighted word. */
    static List<Integer> highlighted(MainActivity activity) {
        List<Integer> cells = new ArrayList<Integer>();
        int side = gridSide(activity);
        for (int r = 0; r < side * 2; r += 2) {
            for (int c = 0; c < side * 2; c += 2) {
                // The scan is row-major, so an across word's cells come out left to right and a
                // down word's top to bottom.
                if (activity.findViewById(r * 100 + c).getAnimation() != null) {
                    cells.add(r * 100 + c);
                }
            }
        }
        return cells;
    }

    /** Opens the clue of a word by tapping one of its cells, and reads its answer and cells. */
    static Word open(MainActivity activity, int cell) {
        tap(activity.findViewById(cell));
        // Relies on the highlight animation still being set after tap() has idled.
        return new Word(cell, question(activity).getArguments().getString("answer"), highlighted(activity));
    }

    /**
     * Every word of the grid, row words first: each is opened from the green separator beside or
     * below its cells, read, and its dialog closed.
     */
    static List<Word> words(MainActivity activity) {
        List<Word> words = new ArrayList<Word>();
        int side = gridSide(activity);
        // across counts down from 1, so all row words come before all column words in the list.
        for (int across = 1; across >= 0; across--) {
            for (int n = 1; n < side; n++) {
                for (int c = 0; c < side; c++) {
                    // For side 4 and n 1, row words try ids 201, 203, 205 and 207, and column
                    // words try 102, 302, 502 and 702.
                    int separator = across == 1 ? n * 200 + c * 2 + 1 : c * 200 + n * 2 + 100;
                    // Only a separator with a click listener opens a word; the break keeps at most
                    // one word per n.
                    if (activity.findViewById(separator).hasOnClickListeners()) {
                        words.add(open(activity, separator));
                        // Closing first matters, because a tap while a clue is open leaves that
                        // clue in place.
                        tap(question(activity).getView().findViewById(R.id.question_fragment_dialog_close_ib));
                        break;
                    }
                }
            }
        }
        return words;
    }

    /** Types letters into the open clue dialog's hidden input. */
    static void type(MainActivity activity, String letters) {
        EditText input = question(activity).getView().findViewById(R.id.component_answer_opt_et);
        for (char letter : letters.toCharArray()) {
            // Appends one character at a time so each keystroke reaches the input's text listeners
            // separately, as typing would.
            input.append(String.valueOf(letter));
        }
    }

    /** Types the answer and taps Done; the stamp animation is left running. */
    static void answer(MainActivity activity, String letters) {
        type(activity, letters);
        question(activity).getView().findViewById(R.id.question_fragment_done_btn).performClick();
    }

    /** Opens a word, types its answer and taps Done, then lets the stamp play out. */
    static void solve(MainActivity activity, Word word) {
        open(activity, word.opener);
        answer(activity, word.answer);
        idle();
    }

    static String letters(MainActivity activity, Word word) {
        String letters = "";
        for (int cell : word.cells) {
            // Concatenated in cell order; an unsolved cell adds its own text, which PlayTest
            // expects to be a space.
            letters += ((TextView) activity.findViewById(cell)).getText();
        }
        return letters;
    }

    /** The words of a language's SQL script in assets, such as "enkros.sql", with their clues. */
    static Map<String, String> dictionary(String script) throws IOException {
        Map<String, String> words = new HashMap<String, String>();
        // Matches pairs such as ('CAT', 'a pet''s toy'): the word admits no quote, the clue admits
        // doubled quotes as SQL escapes, and the replace below turns it into "a pet's toy".
        Matcher matcher = Pattern.compile("\\('([^']+)', '((?:[^']|'')*)'\\)").matcher(new String(
                Files.readAllBytes(Paths.get("src/main/assets", script)), StandardCharsets.UTF_8));
        while (matcher.find()) {
            // A repeated word keeps its last clue.
            words.put(matcher.group(1), matcher.group(2).replace("''", "'"));
        }
        return words;
    }

    /** Checks that every word of the grid comes from the script and that none stands twice. */
    static List<Word> assertWordsFrom(MainActivity activity, String script) throws IOException {
        Map<String, String> dictionary = dictionary(script);
        Set<String> seen = new HashSet<String>();
        List<Word> words = words(activity);
        // Requires at least two words, so an empty or one-word grid fails here.
        assertTrue("a grid with words", words.size() >= 2);
        for (Word word : words) {
            assertTrue(word.answer + " from " + script, dictionary.containsKey(word.answer));
            // add returns false for an answer already seen.
            assertTrue(word.answer + " only once", seen.add(word.answer));
        }
        return words;
    }
}
