/*
 * Shows an answer as a row of one-letter TextViews that mirror a hidden EditText. Touching a
 * letter opens the keyboard on the input and clears it, and a TextWatcher writes each typed
 * character into the slot at the cursor or clears the previous slot on deletion.
 * setNumberOfLetters must run before any touch, typing or fillNextLetter call, because it creates
 * the letter views, attaches the touch listener and installs the watcher. fillNextLetter reveals
 * letters of a given word in order and adds one placeholder character to the input for each.
 */
package com.fensatro.daldetor.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.daldetor.core.KeyboardHelper;

import com.fensatro.daldetor.R;

public class VITAnswerComponentOpt extends FrameLayout {
    private LinearLayout answerLayout;
    private EditText answerInput;
    private int numberOfLetters;
    /**
     * Index of the next empty letter slot, kept between 0 and numberOfLetters by every branch that
     * moves it.
     */
    private int cursor;

    private View.OnTouchListener touchListener;
    private Context context;
    private TextWatcher textWatcher;

    /**
     * Only 17 slots exist, so setNumberOfLetters must not be given more than 17.
     */
    private TextView[] letterViews = new TextView[17];

    public VITAnswerComponentOpt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        inflateLayout(context, R.layout.component_answer_opt);
        findViews();
    }

    private void findViews() {
        answerLayout = findViewById(R.id.component_answer_opt_ll);
        answerInput = findViewById(R.id.component_answer_opt_et);

        // Consumes every touch but acts only on ACTION_UP; clearing the input goes through the
        // watcher's deletion branch, since a count of 0 is never above before, which steps the
        // cursor back one slot.
        touchListener = new OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_UP) {
                    KeyboardHelper.showKeyboard(answerInput);
                    answerInput.requestFocus();
                    answerInput.setText("");
                    performClick();
                }
                return true;
            }
        };
    }

    /**
     * Joins the non-null slots in order; empty slots add nothing, and trim removes surrounding
     * whitespace.
     */
    public String getText() {
        String result = "";

        for (TextView v: letterViews) {
            if (v != null) {
                result += v.getText().toString();
            }
        }
        return result.trim();
    }

    protected void inflateLayout(Context context, int res) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(res, this);
    }

    /**
     * word must be longer than the cursor: for "CAT" with cursor 1, slot 1 shows 'A' and the
     * cursor moves to 2.
     */
    public void fillNextLetter(String word) {
        if (cursor < numberOfLetters) {
            letterViews[cursor].setText(Character.toString(word.charAt(cursor)));
            if (cursor < numberOfLetters) {
                cursor++;
            }
            // Keep the hidden input in step without re-triggering the watcher
            answerInput.removeTextChangedListener(textWatcher);
            // One character per revealed letter, so a later backspace shortens the input and the
            // watcher clears this letter.
            answerInput.append("x");
            answerInput.addTextChangedListener(textWatcher);
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setNumberOfLetters(int number) {
        numberOfLetters = number;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // getDimension returns pixels as a float; the cast drops the fraction.
        int margin = (int)context.getResources().getDimension(R.dimen.answer_component_opt_margin);
        params.setMargins(margin, 0, margin, 0);

        for (int i = 0; i < numberOfLetters; i++) {

            // Inflated without a parent, so the shared params set below decide its size and
            // margins.
            TextView template = (TextView)LayoutInflater.from(context).inflate(R.layout.text_view_template, null);
            template.setLayoutParams(params);
            template.setOnTouchListener(touchListener);
            letterViews[i] = template;
            answerLayout.addView(template);
        }

        textWatcher = new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More characters than before means typing; the last character of the whole text
                // is used, so typing 'b' after "a" puts 'b' in the cursor slot.
                if (before < count) {
                    if (cursor < numberOfLetters) {
                        letterViews[cursor].setText(Character.toString( s.charAt(s.length() - 1)));
                        cursor++;
                    }
                } else {
                    // Any change that does not add characters clears exactly one letter, however
                    // many were removed.
                    if (cursor > 0) {
                        cursor--;
                        letterViews[cursor].setText("");
                    }
                }
            }

            @Override public void afterTextChanged(Editable s) {}

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        };
        answerInput.addTextChangedListener(textWatcher);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener actionListener) {
        // The hidden input takes the keyboard, so it is the view whose editor actions arrive.
        answerInput.setOnEditorActionListener(actionListener);
    }
}
