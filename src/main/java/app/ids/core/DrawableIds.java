/*
 * Three int constants, each inlined by the compiler wherever it is read.
 */
package app.ids.core;

public final class DrawableIds {
    public static final int primaryDrawable = 2131230829;
    public static final int secondaryDrawable = 2131230894;
    public static final int tertiaryDrawable = 2131230935;
}
