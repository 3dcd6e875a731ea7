/*
 * Lists attribute ids in the order a styled-attributes lookup returns them, so index 0 holds
 * indeterminateDrawable.
 */
package styles;

public final class StyleableAttrs {
    /**
     * The attributes VITCustomProgressBar reads from its XML.
     */
    public static final int[] PROGRESS_BAR_ATTRS = new int[] {android.R.attr.indeterminateDrawable};
}
