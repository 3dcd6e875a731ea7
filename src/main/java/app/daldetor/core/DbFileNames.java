package app.daldetor.core;

/**
 * list of database file names
 */
public class DbFileNames {
    /**
     * File prefixes en, ru and es match the language codes used in the settings dialog.
     */
    public static String[] fileNames = new String[]{"enkros.sqlite", "rukros.sqlite", "eskros.sqlite"};
}
