/*
 * String helpers. search scans a string in either direction for characters in or out of a set, and
 * four wrappers fix its direction and mode. substringSpanning uses two of those wrappers to cut
 * set characters from both ends. toInt and toLong log parse failures and return zero instead.
 */
package app.util2;

public final class StringUtil {
    public static final String LOG_TAG = "Cyber-StringUtil";

    /**
     * Walks input from start to endId by step. With scanOnly, returns the first index whose
     * character is one of chars; otherwise the first index whose character is none of chars.
     */
    public static final int search(String input, String chars, int start, int endId, int step, boolean scanOnly) {
        // A zero step would never advance, so it is refused up front.
        if(step == 0) {
            return -1;
        }

        final int charsLen = chars.length();

        // The bound is inclusive in both directions; indices outside the string make charAt throw.
        for(int i = start; step > 0? endId >= i: i >= endId; i += step) {
            final char c = input.charAt(i);
            int cnt = 0;

            for(int j = 0; j < charsLen; ++j) {
                final char c2 = chars.charAt(j);

                if(scanOnly) {
                    if(c == c2) {
                        return i;
                    }
                } else {
                    // cnt reaches charsLen only when c differs from every set character, so an
                    // empty set never matches and the method returns -1.
                    if(c != c2) {
                        ++cnt;
                    }

                    if(cnt == charsLen) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    public static final int toInt(String input) {
        try {
            return Integer.parseInt(input);
        } catch (Exception e) {
            LogHelper.verboseLogWithThrowable(LOG_TAG, null, e);
        }

        // Zero is returned both for "0" and for null or malformed input.
        return 0;
    }

    public static final long toLong(String input) {
        try {
            return Long.parseLong(input);
        } catch(Exception e) {
            LogHelper.verboseLogWithThrowable(LOG_TAG, null, e);
        }

        return 0;
    }

    /**
     * Trims set characters from both ends: "  ab " with " " gives start 2, then the cut "ab "
     * gives last index 1, so the result is "ab". If every character is in the set, the input comes
     * back unchanged.
     */
    public static final String substringSpanning(String input, String chars) {
        final int startIdx = indexOfFirst(input, chars);

        if(startIdx < 0) {
            return input;
        }

        String result = input.substring(startIdx, input.length());
        final int endIdx = lastIndexOfFirst(result, chars);

        if(endIdx < 0) {
            return result;
        }

        result = result.substring(0, endIdx + 1);

        return result;
    }

    public static final int indexOfFirst(String input, String chars) {
        // An empty input yields -1 because the loop bound is -1; a null input throws.
        return search(input, chars, 0, input.length() - 1, 1, false);
    }

    public static final int indexOfChar(String input, String chars) {
        return search(input, chars, 0, input.length() - 1, 1, true);
    }

    public static final int lastIndexOfFirst(String input, String chars) {
        return search(input, chars, input.length() - 1, 0, -1, false);
    }

    public static final int lastIndexOfChar(String input, String chars) {
        return search(input, chars, input.length() - 1, 0, -1, true);
    }

    public static final boolean isNotEmpty(String input) {
        if(input == null) {
            return false;
        }

        return input.length() > 0;
    }
}
