/*
 * Loads the alpha animation resource on each call and applies it to a view found by id in the
 * given activity. No listener is registered, so the empty callbacks below are not invoked by
 * applyFade.
 */
package app.daldetor.core;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fensatro.daldetor.R;

/**
 * Restarts the alpha animation on a view, or only clears it when fading is off.
 */
public class ViewFader implements Animation.AnimationListener {

    public static void applyFade(Activity activity, int viewId, boolean fadeIn) {
        Animation fade = AnimationUtils.loadAnimation(activity, R.anim.alpha);
        if (fade == null) return;
        // A view id missing from the activity's layout makes the call do nothing.
        View view = activity.findViewById(viewId);
        if (view != null) {
            // Clearing first stops a fade already running, so a new one starts from its beginning.
            view.clearAnimation();
            if (fadeIn) {
                view.startAnimation(fade);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
