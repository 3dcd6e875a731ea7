/*
 * Runs a crossword game screen. It sizes a square grid from the screen width, fills row and column
 * words from a per-language SQLite word table or restores the last saved grid, draws the grid as a
 * TableLayout, and checks typed answers against clues. onCreate picks the database through
 * setLanguage and starts CrosswordLoader. The loader resets state, generates words off the main
 * thread, then restores, builds views and wires click handlers. Taps set activeClueNumber and
 * activeDirection, which the clue, highlight and answer code all read. View ids encode grid
 * position as row * 100 + column, and onDestroy saves the grid for the next launch.
 */
package com.fensatro.daldetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.daldetor.core.CrosswordDb;
import app.daldetor.core.DbFileNames;
import app.daldetor.core.PrefsHelper;
import app.daldetor.core.QuestionDialogFragment;
import app.daldetor.core.SettingsDialogFragment;
import app.daldetor.core.ViewFader;

import com.fensatro.daldetor.utils.VITAnswerComponentOpt;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Grid side computed from the screen width in computeGridSize; copied into gridSide whenever a
     * grid is set up.
     */
    private int computedSize;
    /**
     * Words still unsolved when the click handlers were attached; compared with filledCount to
     * detect a finished puzzle.
     */
    private int wordsToSolve;
    /**
     * Words solved since the handlers were attached, raised once per word by revealAnswer.
     */
    private int filledCount;
    private int victoryCount;
    public boolean settingsOpen;
    public boolean questionOpen;
    /**
     * Set once this grid's victory has been counted. It is persisted so a restored, finished grid
     * isn't counted again, and resetGridState clears it.
     */
    private boolean victoryAnimated;
    private TextView victoriesView;
    /**
     * 0-based index of the selected row word, -1 before any selection; rowClicked steps it forward
     * and wraps.
     */
    private int activeRowIndex = -1;
    /**
     * 1-based form of activeRowIndex, as used by revealAnswer and the view-id formulas.
     */
    private int activeRowIndexPlusOne;
    /**
     * 1-based number of the selected word in either direction; -1 makes updateRowWord and
     * updateColumnWord return without touching any cell.
     */
    private int activeClueNumber = -1;
    private int activeColumnIndex = -1;
    private int activeColumnIndexPlusOne;
    /**
     * "i" for a row word, "j" for a column word, empty before the first selection.
     */
    private String activeDirection = "";
    private int answerLength;
    private int gridSide;
    private String clueText;
    private String languageCode;
    /**
     * Letters of the selected word, rebuilt on each highlight: one letter or "-" per cell, each
     * followed by a space.
     */
    private String typedText = "";
    private String crossingClause = "";
    private String answerText;
    private String typedWord;
    private String baseQuery;
    /**
     * Row word i lies on letter row i + 1 and column word i on letter column i + 1. Letter row 0
     * and letter column 0 therefore hold only crossing letters. Each buffer's letters are indexed
     * by grid position, not by position within the word.
     */
    private LetterBuffer[] rowWords;
    private LetterBuffer[] columnWords;
    private CrosswordDb database;
    /**
     * Parallel to crossingLetters: entry n is the index of the crossing word that supplied letter
     * n. That letter sits at grid position entry + 1 along the word being filled.
     */
    private int[] crossingIndices;
    private String crossingLetters;
    /**
     * Both sizes are the pixel width of 5 mm. blockCellSize is the long side of letters and
     * separators, and letterCellSize is the short side of separators.
     */
    private int blockCellSize;
    private int letterCellSize;
    /**
     * The initial 8 is replaced by gridSide - 1 in onCreate and in resetGridState before any loop
     * reads it.
     */
    private int wordCount = 8;
    /**
     * Unplaced row words, which always equals unplaced column words; generateCrossword counts it
     * down.
     */
    private int remainingWords;
    /**
     * Start offset being tried by fillWordFromDatabase; the word it finds is stored from this
     * cell.
     */
    private int fillIteration;
    /**
     * Index of the row or column word just chosen in generateCrossword.
     */
    private int cursorIndex = 0;
    /**
     * Set by startLoadTask and cleared at the end of onPostExecute, so only one CrosswordLoader
     * runs at a time.
     */
    private boolean loadingInProgress;
    /**
     * True when the loader should read back the saved grid instead of generating a new one.
     */
    private boolean hasSavedGrid;
    private TableLayout gridTable;
    private LayoutInflater inflater;
    /**
     * True once every word counted in wordsToSolve has been solved, unless this grid's victory was
     * already recorded.
     */
    private boolean isPuzzleSolved() {
        return filledCount == wordsToSolve && !victoryAnimated;
    }

    /**
     * Loads a grid in three phases. onPreExecute and onPostExecute run on the main thread and
     * touch views; doInBackground only runs the database-driven generation.
     */
    private class CrosswordLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // A saved grid skips generation here; its rows are read back in onPostExecute.
            if (!hasSavedGrid) {
                generateCrossword();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Restore must fill the buffers before buildGrid and the handler setup read them.
            if (hasSavedGrid) {
                restoreGridFromDatabase();
            }
            buildGrid();

            // Both handler setups find cells by id, so buildGrid must have added them first; they
            // also count wordsToSolve.
            setupRowClickHandlers();
            setupColumnClickHandlers();
            // Dismiss the progress screen after a small delay
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The progress screen is finished through its static instance, if that
                    // instance still exists when the delay ends.
                    Activity progAct = ProgressActivity.getInstance();// возврат ссылки на объект прогрессивной активити
                    if (progAct != null) {
                        progAct.finish();
                    }
                }
            }, 2000);
            // Cleared only after the grid is on screen, so startLoadTask accepts the next request.
            loadingInProgress = false;
        }

        @Override
        protected void onPreExecute() {
            openProgressScreen();
            if (!hasSavedGrid) {
                // For a new grid, old views and buffers are discarded before doInBackground starts
                // filling fresh ones.
                clearGridView();
                resetGridState();
            }
        }
    }


    /**
     * Fills one word so it runs from a start cell to the grid's far edge and agrees with every
     * crossing letter already placed. Because wordCount is gridSide - 1, the two dl bounds
     * collapse to dl = gridSide - fillIteration, so each pass tries one length, longest first. For
     * gridSide 6, pass 0 asks for 6 letters from cell 0, and pass 2 for 4 letters from cell 2. A
     * crossing letter from column word 2 becomes g3 in pass 0 and g2 in pass 2. The last pass asks
     * for 2 letters; if nothing matches, the word is left untouched.
     */
    private void fillWordFromDatabase(LetterBuffer word) {
        fillIteration = 0;
        while (fillIteration < wordCount) {
            String positionClause = "where dl>=" + (wordCount + 1 - fillIteration) + " AND dl>=1 AND dl<=" + (gridSide - fillIteration) + " AND flag=0";
            crossingClause = "";
            ArrayList<String> params = new ArrayList<String>();
            int len = crossingLetters.length();
            if (len != 0) {
                for (int idx = 0; idx < len; idx++) {
                    // Crossings before the start offset lie outside the candidate word and are
                    // dropped.
                    if (crossingIndices[idx] + 1 - fillIteration >= 0) {
                        crossingClause += " AND g" + (crossingIndices[idx] + 1 - fillIteration) + "=?";
                        // Letters are passed as bound arguments, in the same order as the ?
                        // markers.
                        params.add("" + crossingLetters.charAt(idx));
                    }
                }
            }
            String query = baseQuery + positionClause + crossingClause;
            Cursor cursor = database.runQuery(query, params.toArray(new String[params.size()]));
            // A failed query ends the search with the word unfilled.
            if (cursor == null) break;
            if (!cursor.moveToFirst()) {
                cursor.close();
                fillIteration++;
                continue;
            }
            // Picks a random matching row. move is relative to the first row, so the offset
            // (int)(r * count) lands in 0..count-1.
            double r = Math.random();
            int count = cursor.getCount();
            cursor.move((int) (r * count));
            // Read by position from SELECT *: column 0 is the id, 1 the letters and 2 the length.
            String letters = cursor.getString(1);
            int wordId = cursor.getInt(0);
            word.start = fillIteration;
            int length = word.length = cursor.getInt(2);
            word.wordId = wordId;
            for (int j = 0; j < length; j++) {
                word.letters[fillIteration + j] = letters.charAt(j);
            }
            cursor.close();
            // Flagging the chosen id drops it from the flag=0 filter, so no word repeats until
            // setLanguage resets all flags.
            database.setFlagWhere("1", "_id = ?", String.valueOf(wordId));
            break;
        }
    }


    /**
     * Looks up the selected word's clue by the id stored in its buffer. Column 2 is the clue, 0
     * the answer and 1 its length; onAnswerSubmitted checks typed answers against the last two.
     */
    private void loadClueForActiveWord() {
        int clueId = 0;
        if (activeDirection.equals("i")) {
            clueId = rowWords[activeRowIndex].wordId;
        }
        if (activeDirection.equals("j")) {
            clueId = columnWords[activeColumnIndex].wordId;
        }

        // Fallback clue text shown when the id has no row.
        clueText = "Слова нет";
        Cursor cursor = database.getWord(clueId);
        if (cursor != null && cursor.moveToFirst()) {
            clueText = cursor.getString(2);
            answerText = cursor.getString(0);
            answerLength = cursor.getInt(1);
            capitalizeClue();
        }
        if (cursor != null) {
            cursor.close();
        }


    }

    /**
     * Older-platform path for getReferrer: prefers the referrer Uri extra, then parses the
     * referrer name extra, else returns null.
     */
    private Uri getReferrerFromIntent() {
        Intent intent = getIntent();
        if (intent == null) return null;

        Uri uri = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
        if (uri != null) {
            return uri;
        }

        String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
        if (referrerName != null) {
            try {
                return Uri.parse(referrerName);
            } catch (ParseException e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Toggles the highlight of the column word numbered activeClueNumber. With fill true it also
     * collects its cells' text into typedText, writing "-" for empty cells. Column cells step 200
     * per grid row, so word 3 starting at letter row 1 uses ids 206, 406 and so on.
     */
    private void updateColumnWord(boolean fill) {
        if (fill) typedText = "";
        // With no word selected, nothing is highlighted, and typedText stays empty when fill is
        // set.
        if (activeClueNumber < 0) return;
        LetterBuffer word = columnWords[activeClueNumber - 1];
        for (int i = 0; i < word.length; i++) {
            int cellId = (word.start + i) * 200 + activeClueNumber * 2;//перемножаю на два сдиг клеток
            if (fill) {
                String cellText = ((TextView) findViewById(cellId)).getText().toString();
                if (cellText.equals(" ")) {
                    typedText += "- ";
                } else {
                    typedText += cellText + " ";
                }
            }
            ViewFader.applyFade(this, cellId, fill);
        }
    }

    /**
     * Row counterpart of updateColumnWord. Ids are clue * 200 + cell * 2, so row word 2 starting
     * at cell 1 uses 402, 404 and so on.
     */
    private void updateRowWord(boolean fill) {
        if (fill) typedText = "";
        if (activeClueNumber < 0) return;
        LetterBuffer word = rowWords[activeClueNumber - 1];
        for (int i = 0; i < word.length; i++) {
            int cellIndex = word.start + i;
            int cellId = activeClueNumber * 200 + cellIndex * 2;
            if (fill) {
                String cellText = ((TextView) findViewById(cellId)).getText().toString();
                if (cellText.equals(" ")) {
                    typedText += "- ";
                } else {
                    typedText += cellText + " ";
                }
            }
            ViewFader.applyFade(this, cellId, fill);
        }

    }


    /**
     * Adds 2 * gridSide table rows of 2 * gridSide cells. A cell at an even row and even column
     * holds a letter; every other position holds a separator. Each text view gets id row * 100 +
     * column, and its container that id plus 100000, so letter (2, 3) of the letter grid is view
     * 406. Every view starts with text and tag " ", which the highlight code reads as an empty
     * cell.
     */
    private void buildGrid() {
        TextView cellView;
        int gridDim = gridSide * 2;//умножение на два из-за текстовых разделителей ширины 1
        LinearLayout cell = null;

        for (int r = 0; r < gridDim; r++) {
            TableRow row = new TableRow(this);
            row.setPadding(0, 0, 0, 0);
            row.setBackgroundColor(Color.BLACK);
            int rowBase = r * 100;
            for (int column = 0; column < gridDim; column++) {
                // The key combines row and column parity: 0 is a letter, 1 a separator beside a
                // letter, 10 a separator below one, 11 a corner.
                switch (r % 2 * 10 + column % 2) {
                    case 0:
                        cell = (LinearLayout) inflater.inflate(R.layout.vtxt, null);
                        cellView = cell.findViewById(R.id.tx5);//поле буквы
                        cellView.setWidth(blockCellSize);
                        cellView.setHeight(blockCellSize);

                        break;
                    case 1:

                        cell = (LinearLayout) inflater.inflate(R.layout.mejdu_col_row, null);
                        cellView = cell.findViewById(R.id.mej_col);//vertikale mejdu Row
                        cellView.setHeight(blockCellSize);
                        cellView.setWidth(letterCellSize);

                        break;
                    case 10:
                        cell = (LinearLayout) inflater.inflate(R.layout.mejdu_col_row, null);
                        cellView = cell.findViewById(R.id.mej_col);
                        cellView.setHeight(letterCellSize);
                        cellView.setWidth(blockCellSize);

                        break;
                    case 11:
                        cell = (LinearLayout) inflater.inflate(R.layout.mejdu_col_row, null);
                        cellView = cell.findViewById(R.id.mej_col);
                        cellView.setHeight(letterCellSize);
                        cellView.setWidth(letterCellSize);
                        break;
                    default:
                        cellView = null;
                }
                int cellId = rowBase + column;
                if (cell != null) {
                    cell.setId(100000 + cellId);
                }
                if (cellView != null) {
                    cellView.setId(cellId);
                    cellView.setTag(" ");
                    cellView.setText(" ");
                    row.addView(cell);
                }

            }
            gridTable.addView(row);

        }

    }

    /**
     * Chooses the language and opens its word database. An empty argument keeps the saved
     * languageCode. If none is saved, it uses the device language when that is ru, es or en, and
     * en otherwise. A non-empty argument is stored in preferences, and any code without its own
     * case opens the English file.
     */
    private void setLanguage(String lang) {
        String language;
        if (TextUtils.isEmpty(lang)) {
            if (TextUtils.isEmpty(languageCode)) {
                String deviceLang = Locale.getDefault().getLanguage();
                if (!isSupportedLanguage(deviceLang)) {
                    deviceLang = "en";//английский
                }
                languageCode = deviceLang;
                language = languageCode;
            } else {
                language = languageCode;
            }
        } else {
            languageCode = lang;
            language = languageCode;
            PrefsHelper.putStringPref(this, "currentLanguage", languageCode);
        }

        switch (language) {
            case "en":
                database = CrosswordDb.getInstance(MainActivity.this, DbFileNames.fileNames[0]);//английский
                break;
            case "ru":
                database = CrosswordDb.getInstance(MainActivity.this, DbFileNames.fileNames[1]);//русский
                break;
            case "es":
                database = CrosswordDb.getInstance(MainActivity.this, DbFileNames.fileNames[2]);//испанский
                break;
            default:
                database = CrosswordDb.getInstance(MainActivity.this, DbFileNames.fileNames[0]);//английский
        }

        // Resets every word's flag so a new grid may use any word; if that throws SQLiteException,
        // the database file is deleted.
        try {
            database.setFlag("0");
        } catch (SQLiteException e) {
            database.deleteDb(MainActivity.this);
        }
    }

    /**
     * Collects the letters that words of the other direction already hold at position axis + 1,
     * the line this word lies on. For row 2, axis is 2, so it reads letters[3] of each column
     * word. A column word 4 with "K" there appends "K" and records 4 in crossingIndices. Only
     * non-space letters count.
     */
    private void buildCrossingWord(int axis, LetterBuffer[] words) {
        crossingLetters = "";
        for (int i = 0; i < wordCount; i++) {
            if (words[i].letters[axis + 1] != ' ') {
                crossingLetters += words[i].letters[axis + 1];
                crossingIndices[crossingLetters.length() - 1] = i;
            }
        }
    }

    /**
     * Plays the win sound at a level taken from the ring stream; each player releases itself when
     * playback ends.
     */
    private void playWinSound() {
        AudioManager am =
                (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume =
                am.getStreamVolume(AudioManager.STREAM_RING);
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.win_sound);
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    /**
     * Expects a clue that is non-empty after trimming, since substring(0, 1) needs one character.
     */
    private void capitalizeClue() {
        clueText = clueText.trim();
        clueText = clueText.substring(0, 1).toUpperCase() + clueText.substring(1);
    }

    /**
     * Reads one saved row per word pair back into the buffers. Positions 0 to 4 are the row word,
     * 5 to 9 the column word, and 10 and 11 their solved flags, in the order saveGridToDatabase
     * writes them after its leading index. More rows than wordCount, or letters past a buffer's
     * end, raise the exception handled below.
     */
    private void restoreGridFromDatabase() {
        try {
            Cursor cursor = database.getIjRows();
            // With no saved rows, the buffers stay as onCreate allocated them.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            int rows = cursor.getCount();
            for (int i = 0; i < rows; i++) {
                LetterBuffer rowWord = rowWords[i];
                LetterBuffer colWord = columnWords[i];
                rowWord.placed = cursor.getInt(0);
                rowWord.start = cursor.getInt(1);
                rowWord.length = cursor.getInt(2);
                rowWord.wordId = cursor.getInt(3);
                rowWord.solved = cursor.getInt(10);
                String rowWordString = cursor.getString(4);
                for (int j = 0; j < rowWord.length; j++) {
                    rowWord.letters[rowWord.start + j] = rowWordString.charAt(j);
                }
                colWord.placed = cursor.getInt(5);
                colWord.start = cursor.getInt(6);
                colWord.length = cursor.getInt(7);
                colWord.wordId = cursor.getInt(8);
                colWord.solved = cursor.getInt(11);
                String colWordString = cursor.getString(9);
                for (int j = 0; j < colWord.length; j++) {
                    colWord.letters[colWord.start + j] = colWordString.charAt(j);
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (ArrayIndexOutOfBoundsException e) {
            // A saved grid that no longer fits the screen gives way to a fresh one, which the
            // next save replaces it with.
            resetGridState();
            generateCrossword();
        }
    }

    /**
     * Starts a fresh grid: it clears the recorded victory, zeroes both solve counters and
     * allocates empty buffers sized from computedSize. This must run before generateCrossword and
     * buildGrid.
     */
    private void resetGridState() {
        victoryAnimated = false;
        PrefsHelper.putBoolPref(this, "victory_animated", victoryAnimated);
        filledCount = wordsToSolve = 0;
        gridSide = computedSize;//grid side
        wordCount = gridSide - 1;//кол слов
        remainingWords = wordCount;
        crossingIndices = new int[wordCount];
        rowWords = new LetterBuffer[wordCount];
        columnWords = new LetterBuffer[wordCount];

        for (int i = 0; i < wordCount; i++) {
            rowWords[i] = new LetterBuffer(gridSide);
            columnWords[i] = new LetterBuffer(gridSide);
        }
    }

    private void clearGridView() {
        ViewGroup table = findViewById(R.id.table);
        table.removeAllViews();
        table.refreshDrawableState();
    }

    /**
     * Replaces the saved grid with the current buffers. It also sets the start marker that
     * onCreate tests through getStart to decide whether to restore. Only each word's used span,
     * start to start + length, is stored.
     */
    private void saveGridToDatabase() {
        database.clearIj();
        database.setStart("1");
        for (int i = 0; i < wordCount; i++) {
            ArrayList<String> rowData = new ArrayList<String>();
            rowData.add(String.valueOf(i));
            LetterBuffer rowWord = rowWords[i];
            LetterBuffer colWord = columnWords[i];
            String rowLetters = "";
            String colLetters = "";
            for (int j = 0; j < rowWord.length; j++) {
                rowLetters += rowWord.letters[rowWord.start + j];
            }
            for (int j = 0; j < colWord.length; j++) {
                colLetters += colWord.letters[colWord.start + j];
            }
            rowData.add(String.valueOf(rowWord.placed));
            rowData.add(String.valueOf(rowWord.start));
            rowData.add(String.valueOf(rowWord.length));
            rowData.add(String.valueOf(rowWord.wordId));
            rowData.add(rowLetters);
            rowData.add(String.valueOf(colWord.placed));
            rowData.add(String.valueOf(colWord.start));
            rowData.add(String.valueOf(colWord.length));
            rowData.add(String.valueOf(colWord.wordId));
            rowData.add(colLetters);
            rowData.add(String.valueOf(rowWord.solved));
            rowData.add(String.valueOf(colWord.solved));
            database.insertIj(rowData);
        }
    }

    /**
     * Fits the grid to the screen width in millimetres: each letter plus its separator takes 10
     * mm, after a 3 mm margin. A 1080-pixel width at 420 dpi is 65 mm, giving (65 - 3) / 10 = 6.
     * Both cell sizes become 5 mm in pixels, which is 82 at 420 dpi.
     */
    private void computeGridSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int dpi = (int) metrics.xdpi;
        computedSize = ((int) (widthPixels * 25.4 / dpi) - 3) / 10;
        // With at most 17, grid columns stay below 34, well inside the 100 per row that the view
        // ids allow.
        computedSize = Math.min(computedSize, 17);//максимальный размер сетки кроссворда
        letterCellSize = blockCellSize = (int) (dpi * 5 / 25.4);
        if (dpi == 560 && widthPixels == 1440) {
            computedSize = 6;
        }
    }

    /**
     * Writes the accepted answer into the word's cells and marks each with tag "is", the tag the
     * setup handlers give solved cells. index is 1-based; row cells use index * 200 + cell * 2 and
     * column cells the swapped form. filledCount rises only the first time a word is solved.
     */
    private void revealAnswer(int index, boolean isRow) {
        String answer = typedWord.toUpperCase();
        LetterBuffer word;
        if (isRow) {
            word = rowWords[index - 1];
        } else {
            word = columnWords[index - 1];
        }
        if (word.length == 0) return;

        for (int i = 0; i < word.length; i++) {
            int cellIndex = word.start + i;
            int viewId;
            if (isRow) {
                viewId = index * 200 + cellIndex * 2;
            } else {
                viewId = index * 2 + cellIndex * 200;
            }
            TextView letterView = findViewById(viewId);
            letterView.setText("" + answer.charAt(i));
            letterView.setTag("is");
        }
        if (word.solved <= 0) {
            word.solved = 1;
            filledCount++;
        }

    }

    /**
     * Shows the clue dialog only while questionOpen is clear. Any earlier dialog with the same tag
     * is removed in the same transaction, and the dialog can't be cancelled by back or outside
     * taps.
     */
    private void showQuestionDialog(String clue, String answer) {
        if (!questionOpen) {
            questionOpen = true;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = fragmentManager.findFragmentByTag("questionDialog");
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
            }
            fragmentTransaction.addToBackStack(null);
            DialogFragment dialogFragment = QuestionDialogFragment.newInstance(clue, answer);
            dialogFragment.setCancelable(false);
            dialogFragment.show(fragmentTransaction, "questionDialog");
        }
    }

    /**
     * Keeps the win image visible only while its animation runs.
     */
    private void playVictoryAnimation() {
        final ImageView image = findViewById(R.id.win);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.win_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                image.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                image.setVisibility(View.VISIBLE);
            }
        });
        image.startAnimation(animation);
    }

    private void openProgressScreen() {
        Intent progress = new Intent(this, ProgressActivity.class);
        startActivity(progress);
    }

    /**
     * For each non-empty column word, shows letters already solved, counts unsolved words and puts
     * one listener on every letter cell and on the separator below it. The listener first clears
     * both old highlights, because activeClueNumber alone doesn't record which direction was
     * selected. It then selects this word, loads its clue, opens the dialog and highlights the
     * word.
     */
    private void setupColumnClickHandlers() {
        for (int i = 0; i < wordCount; i++) {
            LetterBuffer word = columnWords[i];
            if (word.length == 0) continue;
            char[] letters = word.letters;
            // The listener needs a final copy of the loop index.
            final int d = i;
            int wordIndex = i + 1;
            // wordsToSolve counts words not yet solved at setup. revealAnswer raises filledCount
            // once per word, so the two meet when the last one is solved. For a new grid,
            // resetGridState zeroes both first.
            if (word.solved <= 0) {
                wordsToSolve++;
            }
            for (int j = 0; j < word.length; j++) {
                int cellKey = (word.start + j) * 200 + wordIndex * 2;
                TextView cluePoint = findViewById(cellKey);
                String cell = "" + letters[word.start + j];
                if (word.solved > 0) {
                    cluePoint.setText(cell);
                    cluePoint.setTag("is");
                } else {
                    // A two-space tag marks an unsolved letter cell.
                    cluePoint.setTag("  ");
                }
                final View.OnClickListener clueClicker = new View.OnClickListener() {
                    public void onClick(View v) {
                        updateColumnWord(false);
                        updateRowWord(false);
                        activeClueNumber = d + 1;
                        activeDirection = "j";
                        activeColumnIndex = d;
                        activeColumnIndexPlusOne = activeColumnIndex + 1;
                        loadClueForActiveWord();
                        showQuestionDialog(clueText, answerText);
                        updateColumnWord(true);
                    }
                };
                cluePoint.setOnClickListener(clueClicker);
                cluePoint.setBackgroundResource(R.drawable.stroke);
                // cellKey + 100 is the separator one grid row below the letter (case 10 in
                // buildGrid). It shares the listener, so a tap there also selects this word.
                TextView extraCell = findViewById(cellKey + 100);
                extraCell.setBackgroundResource(R.drawable.stroke_green);
                extraCell.setOnClickListener(clueClicker);
            }

        }
    }

    /**
     * Row counterpart of setupColumnClickHandlers; key is the grid row (i + 1) * 2 times 100.
     */
    private void setupRowClickHandlers() {
        for (int i = 0; i < wordCount; i++) {
            final LetterBuffer word = rowWords[i];
            if (word.length == 0) continue;
            char[] letters = word.letters;
            final int d = i;
            int key = (i + 1) * 2 * 100;
            if (word.solved <= 0) {
                wordsToSolve++;
            }
            for (int j = 0; j < word.length; j++) {
                int cellIndex = word.start + j;
                int cellKey = cellIndex * 2 + key;
                TextView cluePoint = findViewById(cellKey);
                char letter = letters[cellIndex];
                if (word.solved > 0) {
                    cluePoint.setText("" + letter);
                    cluePoint.setTag("is");
                } else {
                    cluePoint.setTag("  ");
                }
                final View.OnClickListener clueClicker = new View.OnClickListener() {
                    public void onClick(View v) {
                        updateRowWord(false);
                        updateColumnWord(false);
                        activeClueNumber = d + 1;
                        activeRowIndex = d;
                        activeRowIndexPlusOne = activeRowIndex + 1;
                        activeDirection = "i";
                        loadClueForActiveWord();
                        showQuestionDialog(clueText, answerText);
                        updateRowWord(true);

                    }
                };
                cluePoint.setOnClickListener(clueClicker);
                cluePoint.setBackgroundResource(R.drawable.stroke);
                // cellKey + 1 is the separator to the right of the letter (case 1 in buildGrid).
                // It shares the listener, so a tap there also selects this word.
                TextView extraCell = findViewById(cellKey + 1);
                extraCell.setOnClickListener(clueClicker);
                extraCell.setBackgroundResource(R.drawable.stroke_green);
            }

        }
    }

    /**
     * Alternates between placing one random unplaced row word and one random unplaced column word
     * until none remain. Each new word is therefore constrained by the crossings of every word
     * placed before it.
     */
    private void generateCrossword() {
        while (remainingWords > 0) {
            int k;
            // remainingWords always equals the number of unplaced row words, since each pass
            // places one row and one column. A target in [0, remainingWords - 1] therefore always
            // matches; for example, 4 left and a random 0.6 picks the third unplaced row.
            int target = (int) (Math.random() * remainingWords);
            cursorIndex = 0;
            int count = -1;
            while (cursorIndex < wordCount) {
                LetterBuffer word = rowWords[cursorIndex];
                if (word.placed == 0) {
                    count++;
                    if (count == target) {
                        word.placed = 1;
                        break;
                    }
                }
                cursorIndex++;
            }
            // Crossing letters come from column words already filled in earlier passes.
            buildCrossingWord(cursorIndex, columnWords);
            LetterBuffer word = rowWords[cursorIndex];
            fillWordFromDatabase(word);
            // remainingWords also equals the number of unplaced columns, so target2 always matches
            // one.
            int target2 = (int) (Math.random() * remainingWords);
            count = -1;
            for (k = 0; k < wordCount; k++) {
                word = columnWords[k];
                if (word.placed == 0) {
                    count++;
                    if (count == target2) {
                        word.placed = 1;
                        break;
                    }
                }
            }
            cursorIndex = k;
            buildCrossingWord(k, rowWords);
            word = columnWords[k];
            fillWordFromDatabase(word);
            remainingWords--;
        }
    }

    /**
     * Case-insensitive match against the three languages that have their own database in
     * setLanguage.
     */
    private boolean isSupportedLanguage(String lang) {
        String[] selectableLanguages = {"ru", "es", "en"};
        for (String selectableLanguage : selectableLanguages) {
            if (lang.equalsIgnoreCase(selectableLanguage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts an answer only if its trimmed length equals the stored length and it equals the
     * stored answer, ignoring case. The selected word is then revealed; any direction other than
     * "i" reveals a column word.
     */
    public void onAnswerSubmitted(VITAnswerComponentOpt answerOpt) {
        typedWord = answerOpt.getText();
        if (answerLength != typedWord.trim().length()) {
            playWrongAnimation();
        } else if (!typedWord.equalsIgnoreCase(answerText)) {
            playWrongAnimation();
        } else {
            if (activeDirection.equals("i")) {
                revealAnswer(activeRowIndexPlusOne, true);
            } else {
                revealAnswer(activeColumnIndexPlusOne, false);
            }
            playCorrectAnimation();
        }

    }

    /**
     * Switches language and forces a newly generated grid. Because hasSavedGrid is false, the
     * loader's onPreExecute clears the views and buffers.
     */
    public void restartWithLanguage(String lang) {
        hasSavedGrid = false;
        CrosswordDb.getInstance(null, null);
        setLanguage(lang);
        startLoadTask();
    }

    /**
     * Stamps a correct answer and, when the stamp ends, checks for a finished puzzle. With 10
     * words, 3 of them solved before a restart, wordsToSolve is 7, so the seventh new solve counts
     * as a victory. It persists the count and flag, plays the sound and animation, and clears the
     * highlights.
     */
    public void playCorrectAnimation() {
        final ImageView image = findViewById(R.id.correct_word);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.stamp_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                image.setVisibility(View.INVISIBLE);
                if (isPuzzleSolved()) {
                    victoryCount++;
                    victoryAnimated = true;
                    victoriesView.setText("" + victoryCount);
                    PrefsHelper.putIntPref(MainActivity.this, "victories", victoryCount);
                    PrefsHelper.putBoolPref(MainActivity.this, "victory_animated", victoryAnimated);

                    playWinSound();
                    playVictoryAnimation();
                    updateColumnWord(false);
                    updateRowWord(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                image.setVisibility(View.VISIBLE);
            }
        });
        image.startAnimation(animation);
    }

    public void playWrongAnimation() {
        final ImageView image = findViewById(R.id.wrong_word);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.stamp_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                image.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                image.setVisibility(View.VISIBLE);
            }
        });
        image.startAnimation(animation);
    }

    /**
     * Ignored while a load is running.
     */
    public void startLoadTask() {
        if (!loadingInProgress) {
            loadingInProgress = true;
            new CrosswordLoader().execute();
        }
    }


    /**
     * Advances the column selection to the next non-empty column word, wrapping after the last;
     * starting from -1, the first press picks index 0. At least one non-empty column word is
     * needed for the loop to end. Only the highlight changes; no clue is loaded.
     */
    public void columnClicked(View v) {
        do {
            activeColumnIndex++;
            if (activeColumnIndex == wordCount) {
                activeColumnIndex = 0;
            }
            activeColumnIndexPlusOne = activeColumnIndex + 1;
        } while (columnWords[activeColumnIndex].length <= 0);
        if (activeDirection.equals("i")) {
            updateRowWord(false);
        }
        if (activeDirection.equals("j")) {
            updateColumnWord(false);
        }
        activeDirection = "j";
        activeClueNumber = activeColumnIndexPlusOne;
        updateColumnWord(true);

    }

    //Проверка ссылки
    @Override
    public Uri getReferrer() {
        // Uses the framework referrer from API 22 on; earlier versions read the intent extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return super.getReferrer();
        }
        return getReferrerFromIntent();
    }



    /**
     * Loads the counters and language from preferences, sizes the grid, allocates buffers, opens
     * the database and starts a load that restores when getStart reports a saved grid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Portrait is locked on every version except API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {//для 8.0 Oreo
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//книжный режим активити
        }
        Uri uri = getReferrer();
        if (uri != null) {
            String referrerScheme = uri.getScheme();
            if ("http".equals(referrerScheme) || "https".equals(referrerScheme)) {
                uri.getHost();
            }
        }
        victoryCount = PrefsHelper.getIntPref(this, "victories", 0);
        victoryAnimated = PrefsHelper.getBoolPref(this, "victory_animated", false);
        victoriesView = findViewById(R.id.activity_main_victories_tv);
        victoriesView.setText("" + victoryCount);
        languageCode = PrefsHelper.getStringPref(this, "currentLanguage", "");
        // Counts launches, and records the first launch time only once.
        PrefsHelper.putIntPref(this, "app_launches",
                PrefsHelper.getIntPref(this, "app_launches", 0) + 1);
        if (PrefsHelper.getLongPref(this, "first_app_launch_date", 0L) == 0L) {
            PrefsHelper.putLongPref(this, "first_app_launch_date",
                    System.currentTimeMillis());
        }
        LinearLayout layout = findViewById(R.id.activity_main_ad);


        computeGridSize();
        // Same setup as resetGridState, except victoryAnimated keeps its stored value, so a
        // restored finished grid isn't counted again.
        gridSide = computedSize;
        wordCount = gridSide - 1;
        remainingWords = wordCount;
        crossingIndices = new int[wordCount];
        rowWords = new LetterBuffer[wordCount];
        columnWords = new LetterBuffer[wordCount];
        baseQuery = "SELECT * FROM tcross ";
        inflater = LayoutInflater.from(this);
        for (int i = 0; i < wordCount; i++) {
            rowWords[i] = new LetterBuffer(gridSide);
            columnWords[i] = new LetterBuffer(gridSide);
        }
        gridTable = findViewById(R.id.table);
        gridTable.setStretchAllColumns(false);

        // Must come before getStart, which reads from the database chosen here.
        setLanguage("");

        if (database.getStart() == 0) {
            hasSavedGrid = false;
            startLoadTask();
        } else {
            hasSavedGrid = true;
            startLoadTask();
        }
    }

    @Override
    protected void onDestroy() {
        // Saving on every destroy lets the next onCreate restore this grid.
        saveGridToDatabase();
        super.onDestroy();
    }

    /**
     * Row counterpart of columnClicked.
     */
    public void rowClicked(View v) {
        do {
            activeRowIndex++;
            if (activeRowIndex == wordCount) {
                activeRowIndex = 0;
            }
            activeRowIndexPlusOne = activeRowIndex + 1;
        } while (rowWords[activeRowIndex].length <= 0);
        if (activeDirection.equals("i")) {
            updateRowWord(false);
        }
        if (activeDirection.equals("j")) {
            updateColumnWord(false);
        }
        activeDirection = "i";
        activeClueNumber = activeRowIndexPlusOne;
        updateRowWord(true);

    }

    /**
     * Generates a new grid in the current language; words flagged in earlier grids stay excluded.
     */
    public void startNewCrossword(View v) {
        hasSavedGrid = false;
        startLoadTask();
    }

    /**
     * Opens settings with the current language unless settingsOpen is set, replacing any earlier
     * dialog with the same tag.
     */
    public void startSettings(View v) {
        if (!settingsOpen) {
            settingsOpen = true;

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Fragment fragment = fragmentManager.findFragmentByTag("settingsDialog");
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
            }

            fragmentTransaction.addToBackStack(null);

            DialogFragment dialogFragment = SettingsDialogFragment.newInstance(languageCode);
            dialogFragment.show(fragmentTransaction, "settingsDialog");
        }
    }
}
