/*
 * Resolves the app's launcher activity from the manifest the way the system does, starts it
 * through its full lifecycle and drains the main looper before printing. screen() reads views only
 * by id, so StartTest reuses it to compare a grid before leaving with the grid after restoring.
 */
package com.fensatro.daldetor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game as Android's launcher would, under Robolectric, which stands in for the device,
 * and prints what the screen shows: the victories count and the grid, a line per row of letter
 * cells ('_' for a cell of a word, the letter where one shows, a blank elsewhere). The README's
 * start command runs it; its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Restricting the intent to this package makes resolveActivity return this app's launcher
        // entry rather than another app's.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        // Naming the class makes this the explicit intent a launcher would send.
        launch.setClassName(context, launcher.activityInfo.name);
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        // Runs work posted during startup, so the printed screen shows the finished grid.
        shadowOf(getMainLooper()).idle();
        System.out.println(screen(activity));
    }

    static String screen(Activity activity) {
        StringBuilder screen = new StringBuilder("Victories: ")
                .append(((TextView) activity.findViewById(R.id.activity_main_victories_tv)).getText());
        // Letter cells sit at even row and column indices with id row * 100 + column, and odd
        // indices hold separators. With 8 children the loops visit ids 0 to 606, four cells a row.
        int gridDim = ((android.view.ViewGroup) activity.findViewById(R.id.table)).getChildCount();
        for (int r = 0; r < gridDim; r += 2) {
            screen.append("\n|");
            for (int c = 0; c < gridDim; c += 2) {
                TextView cell = activity.findViewById(r * 100 + c);
                String text = cell.getText().toString();
                // Trimmed text decides: a cell tagged " " prints a blank, and any other empty cell
                // prints '_'.
                screen.append(!text.trim().isEmpty() ? text : " ".equals(cell.getTag()) ? " " : "_");
            }
            screen.append('|');
        }
        return screen.toString();
    }
}
