/*
 * Holds a fixed-size char array plus several int counters that all start at zero, and prints the
 * array as it stands.
 */
package com.fensatro.daldetor;

public class LetterBuffer {

    char[]	letters;
    int		start = 0;
    int		length = 0;
    int		wordId = 0;
    int		placed = 0;
    int		solved = 0;

    /**
     * Every slot starts as a space, so a fresh buffer of size 3 prints as three spaces.
     */
    public LetterBuffer(int size) {
        letters = new char[size];
        for (int i = 0; i < size; i++) {
            letters[i] = ' ';
        }
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();

        for (final char ch : letters) {
            sb.append(ch);
        }
        return sb.toString();
    }
}
