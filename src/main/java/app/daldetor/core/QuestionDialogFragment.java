/*
 * Shows one question in a dialog with an answer field sized to the answer, passes the typed answer
 * to the hosting activity, and clears the activity's questionOpen flag when the dialog goes away.
 * newInstance packs the question, the answer and its length into the arguments bundle, and
 * onCreate reads them back, so they survive the fragment being recreated. onCreateView then wires
 * the close, done, hint and hide controls to those values.
 */
package app.daldetor.core;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fensatro.daldetor.MainActivity;
import com.fensatro.daldetor.R;
import com.fensatro.daldetor.utils.VITAnswerComponentOpt;

/**
 * A dialog fragment for answering a question
 */
public class QuestionDialogFragment extends DialogFragment {

    private String question;
    /**
     * Taken from answer.length() in newInstance; for example "APPLE" gives 5 letter boxes.
     */
    private int answerLength;
    private String answer;

    /**
     * answer must not be null, because its length is read here.
     */
    public static QuestionDialogFragment newInstance(String question, String answer) {
        QuestionDialogFragment fragment = new QuestionDialogFragment();
        Bundle args = new Bundle();
        args.putString("question", question);
        args.putInt("answer_length", answer.length());
        args.putString("answer", answer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only before the dialog is created, which is why it runs here and
        // not in onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.DialogAnswer);
        // Arguments exist only when the fragment was built through newInstance; otherwise this
        // line throws.
        question = getArguments().getString("question");
        answerLength = getArguments().getInt("answer_length");
        answer = getArguments().getString("answer");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.question_fragment_dialog, container, false);

        // Close button
        rootView.findViewById(R.id.question_fragment_dialog_close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionDialogFragment.this.dismiss();
            }
        });

        // Question text
        final TextView textView = rootView.findViewById(R.id.text);
        textView.setText(question);

        // Answer
        final VITAnswerComponentOpt answerComponent = rootView.findViewById(R.id.answer);

        // Set number of letters
        answerComponent.setNumberOfLetters(answerLength);

        // Editor done action, when user presses done in the keyboard
        answerComponent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits and closes the dialog. Returning false for other
                // actions lets the default editor handling run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((MainActivity)getActivity()).onAnswerSubmitted(answerComponent);
                    QuestionDialogFragment.this.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Done button
        final View doneButton = rootView.findViewById(R.id.question_fragment_done_btn);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the cast, the instanceof test fails only when getActivity returns
                // null, so a click after detachment does nothing.
                MainActivity activity = (MainActivity) QuestionDialogFragment.this.getActivity();
                if (activity instanceof MainActivity) {
                    activity.onAnswerSubmitted(answerComponent);
                    QuestionDialogFragment.this.dismiss();
                }
            }
        });

        // Hint button
        final View hintButton = rootView.findViewById(R.id.question_fragment_hint_btn);
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint fills in the next letter of the stored answer.
                answerComponent.fillNextLetter(answer);
            }
        });

        // Hide button
        rootView.findViewById(R.id.question_fragment_dialog_hide_ib).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The question is hidden only while a finger is held down: ACTION_DOWN fades it
                // out and ACTION_UP restores it.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // An alpha of 50 out of 255 leaves the background at about 20 percent
                        // opacity, while the contents are made invisible.
                        rootView.getBackground().setAlpha(50);

                        textView.setVisibility(View.INVISIBLE);
                        doneButton.setVisibility(View.INVISIBLE);
                        hintButton.setVisibility(View.INVISIBLE);
                        answerComponent.setVisibility(View.INVISIBLE);

                        break;

                    case MotionEvent.ACTION_UP:
                        rootView.getBackground().setAlpha(255);

                        doneButton.setVisibility(View.VISIBLE);
                        hintButton.setVisibility(View.VISIBLE);
                        answerComponent.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.VISIBLE);
                        break;
                }
                // Consuming the event, the DOWN included, is what makes the matching ACTION_UP
                // arrive here.
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Resetting questionOpen lets the activity open the next question. Without an attached
        // activity there is nothing to reset.
        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.questionOpen = false;
        }
    }
}
