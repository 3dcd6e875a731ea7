/*
 * One int constant, inlined by the compiler into each reading class.
 */
package app.ids.theme;

public final class ColorIds {
    public static final int accentColor = 2131230931;
}
