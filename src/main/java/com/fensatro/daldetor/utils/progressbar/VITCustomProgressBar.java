/*
 * ProgressBar whose indeterminate drawable is replaced with one built by
 * VITDicesProgressDrawable.Builder. Its constructors pass work down to the three-argument one,
 * which defaults to the platform progressBarStyle.
 */
package com.fensatro.daldetor.utils.progressbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import styles.StyleableAttrs;

public class VITCustomProgressBar extends ProgressBar {


    public VITCustomProgressBar(Context context) {
        this(context, null);
    }

    /**
     * The builder runs with no options set.
     */
    private Drawable buildDrawable() {
        return new VITDicesProgressDrawable.Builder()
                .build();
    }


    public VITCustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public VITCustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The attribute array is recycled at once, without reading a value from it.
        context.obtainStyledAttributes(attrs, StyleableAttrs.PROGRESS_BAR_ATTRS, defStyle, 0).recycle();

        Drawable drawable = buildDrawable();
        // If the builder returns null, the drawable from the style is kept.
        if (drawable != null) {
            setIndeterminateDrawable(drawable);
        }
    }
}
