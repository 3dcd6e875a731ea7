/*
 * Integer tables plus small position constants; every table lists its entries in ascending order,
 * and some tables share values.
 */
package app.ids.core;

public final class StyleableIds {
    /**
     * Positions 0 to 2; indexTwo lies past the end of the two-entry frameAttrs and buttonAttrs.
     */
    public static final int indexZero = 0;
    public static final int indexOne = 1;
    public static final int indexTwo = 2;
    /**
     * A second pair of positions, 0 and 1, valid in every table here.
     */
    public static final int indexA = 0;
    public static final int indexB = 1;
    public static final int[] viewAttrs = new int[] {
            16843173, 16843551, 16844359, 2130903081, 2130903197};
    public static final int[] gradientAttrs = new int[] {
            2130903172, 2130903173, 2130903174, 2130903175, 2130903176, 2130903177, 2130903178};
    public static final int[] toolbarAttrs = new int[] {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130903170, 2130903179, 2130903180, 2130903181, 2130903317};
    public static final int[] textAttrs = new int[] {
            16842755, 16842960, 16842961};
    /**
     * Same first and last values as textAttrs, without its middle entry.
     */
    public static final int[] frameAttrs = new int[] {
            16842755, 16842961};
    public static final int[] listAttrs = new int[] {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] buttonAttrs = new int[] {
            16843173, 16844052};
}
