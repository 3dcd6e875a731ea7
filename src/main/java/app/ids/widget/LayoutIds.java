/*
 * One int constant, copied into each reading class at compile time.
 */
package app.ids.widget;

public final class LayoutIds {
    public static final int mainLayout = 2131230934;
}
