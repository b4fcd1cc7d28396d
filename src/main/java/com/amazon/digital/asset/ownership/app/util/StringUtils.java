package com.amazon.digital.asset.ownership.app.util;

public final class StringUtils {

    /**
     * Returns true if a string is null or empty.
     * 
     * @param str :
     *            the string
     * @return true if the string is null or empty, false otherwise
     */
    public static boolean isNullOrEmpty(final String str) {
        // Whitespace-only strings count as empty, so "  " returns true.
        return str == null || str.trim().length() == 0;
    }

    public static String convertNullToEmpty(final String str) {
        return str == null ? "" : str;
    }

    /**
     * Compare two strings for equality
     * 
     * @param string1
     *            : first string
     * @param string2
     *            : second string
     * @return true if strings are equal, false otherwise
     */
    public static boolean equals(final String string1, final String string2) {
        return string1 == null ? string2 == null : string1.equals(string2);
    }

    /**
     * For locales with variants, remove the part after '-'
     */
    public static String getPrimaryLanguage(final String language) {
        // For example, "en-US" gives "en". Strings without '-' are returned as is. language must
        // not be null.
        String primaryLanguage = language;
        if (language.contains("-")) {
            primaryLanguage = language.substring(0, language.indexOf('-'));
        }
        return primaryLanguage;
    }

    /**
     * Strips leading and trailing characters that are not letters or digits, so "--ab c!!" gives
     * "ab c" and "!!" gives "". Null, empty and blank input is returned unchanged.
     */
    public static String trim(final String value) {
        if (!isNullOrEmpty(value)) {
            int start = 0;
            int end = value.length() - 1;
            while (start < value.length() && !Character.isLetterOrDigit(value.charAt(start)))
                start++;
            while (end > start && !Character.isLetterOrDigit(value.charAt(end)))
                end--;
            return value.substring(start, end + 1);
        }
        return value;
    }

    /**
     * Returns the position of the nth occurrence of the specified character.
     * 
     * @param string
     *            the string to examine
     * @param ch
     *            the character to find
     * @param n
     *            which occurrence of the character to find (1 based)
     * @return the position in the string of the specified occurrence, or -1 if not found
     */
    public static int getNthOccurrenceOf(final String string, final char ch, final int n) {
        // n counts from 1, and n <= 0 gives -1. For example, "a,b,c" with ',' and n = 2 gives 3.
        int index = -1;
        if (string != null) {
            index = string.indexOf(ch, 0);
            int i = n - 1;
            while (i > 0 && index != -1) {
                index = string.indexOf(ch, index + 1);
                i--;
            }
            if (n <= 0) {
                index = -1;
            }
        }
        return index;
    }

}
