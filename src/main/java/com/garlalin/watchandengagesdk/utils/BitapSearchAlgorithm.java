package com.garlalin.watchandengagesdk.utils;

/**
 * Approximate search (the bitap algorithm, with errors): finds whether the pattern stands in the
 * text with at least n of its characters matching, that is with at most (pattern length - n)
 * insertions, deletions or substitutions. The state is kept as boolean arrays, so patterns of
 * any length work.
 */
public class BitapSearchAlgorithm {

    public boolean findPattern(String text, String pattern, int n) {
        int m = pattern.length();
        int k = m - n;
        if (k < 0 || m == 0) {
            return false;
        }
        if (m <= k) {
            return true;
        }
        // state[d][j]: the first j + 1 pattern characters end at the current text position with
        // at most d errors.
        boolean[][] state = new boolean[k + 1][m];
        for (int d = 0; d <= k; d++) {
            for (int j = 0; j < d && j < m; j++) {
                state[d][j] = true;
            }
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean[][] next = new boolean[k + 1][m];
            for (int d = 0; d <= k; d++) {
                for (int j = 0; j < m; j++) {
                    boolean previous = j == 0 || state[d][j - 1];
                    boolean value = previous && pattern.charAt(j) == c;
                    if (d > 0) {
                        value = value
                                || (j == 0 || state[d - 1][j - 1])
                                || (j == 0 || next[d - 1][j - 1])
                                || state[d - 1][j];
                    }
                    next[d][j] = value;
                }
            }
            state = next;
            if (state[k][m - 1]) {
                return true;
            }
        }
        return false;
    }
}
