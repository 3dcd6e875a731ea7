/*
 * Lets the user pick one of three languages from icons, marks the icon of the current language as
 * selected, and asks the hosting activity to restart in the chosen language before closing.
 * newInstance stores the current code in the arguments and onCreate reads it back. onCreateView
 * routes clicks on all three icons through one listener to onLanguageClick. onDismiss clears the
 * activity's settingsOpen flag.
 */
package app.daldetor.core;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.fensatro.daldetor.MainActivity;
import com.fensatro.daldetor.R;

/**
 * A dialog fragment for choosing the language
 */
public class SettingsDialogFragment extends DialogFragment {

    private String currentLanguage;
    /**
     * Never reset, so each instance acts on at most one click, and a fast second tap before the
     * dismiss takes effect is ignored.
     */
    private boolean selectionMade;

    public static SettingsDialogFragment newInstance(String currentLanguage) {
        SettingsDialogFragment fragment = new SettingsDialogFragment();
        Bundle args = new Bundle();
        args.putString("currentLanguage", currentLanguage);
        fragment.setArguments(args);
        return fragment;
    }

    public void onLanguageClick(View view) {
        if (selectionMade) return;
        // The flag is set before the activity check, so even without an activity later clicks are
        // ignored and the dialog still closes.
        selectionMade = true;
        MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity != null) {
            final int viewId = view.getId();
            // The icon is told apart by its view id; a view with any other id changes nothing but
            // still dismisses the dialog.
            switch (viewId) {
                case R.id.settings_fragment_dialog_english:
                    mainActivity.restartWithLanguage("en");
                    ((ImageView)view).setImageResource(R.drawable.icon_selected_english);
                    break;
                case R.id.settings_fragment_dialog_spanish:
                    mainActivity.restartWithLanguage("es");
                    ((ImageView)view).setImageResource(R.drawable.icon_selected_spanish);
                    break;
                case R.id.settings_fragment_dialog_russian:
                    mainActivity.restartWithLanguage("ru");
                    ((ImageView)view).setImageResource(R.drawable.icon_selected_russian);
                    break;
            }
        }
        dismiss();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 lets setStyle use its default theme for the no-title style.
        setStyle(STYLE_NO_TITLE, 0);
        currentLanguage = getArguments().getString("currentLanguage");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.settings_fragment_dialog, container, false);

        // Close button
        rootView.findViewById(R.id.settings_fragment_dialog_close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDialogFragment.this.dismiss();
            }
        });

        ImageView englishIcon = rootView.findViewById(R.id.settings_fragment_dialog_english);
        ImageView spanishIcon = rootView.findViewById(R.id.settings_fragment_dialog_spanish);
        ImageView russianIcon = rootView.findViewById(R.id.settings_fragment_dialog_russian);

        // One listener serves all three icons, because onLanguageClick reads the id of the clicked
        // view.
        View.OnClickListener layoutListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDialogFragment.this.onLanguageClick(v);
            }
        };

        englishIcon.setOnClickListener(layoutListener);
        spanishIcon.setOnClickListener(layoutListener);
        russianIcon.setOnClickListener(layoutListener);

        // A switch on a null String throws NullPointerException, so currentLanguage must be set.
        // Any code other than en, ru or es leaves every icon unselected.
        switch (currentLanguage) {
            case "en":
                englishIcon.setImageResource(R.drawable.icon_selected_english);
                break;
            case "ru":
                russianIcon.setImageResource(R.drawable.icon_selected_russian);
                break;
            case "es":
                spanishIcon.setImageResource(R.drawable.icon_selected_spanish);
                break;
        }

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Resetting settingsOpen lets the activity show this dialog again.
        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.settingsOpen = false;
        }
    }
}
