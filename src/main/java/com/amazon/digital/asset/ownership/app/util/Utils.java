package com.amazon.digital.asset.ownership.app.util;

import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

/**
 * A misc Utility class.
 */
public class Utils {
    /**********************************************
     * Nested classes
     **********************************************/
    public enum ValidStoreValues {
        BOOKS ("BOOKS"),
        NEWSSTAND ("NEWSSTAND");

        /**
         * Returned by toString, so the constant prints as its attribute string.
         */
        public final String mAttributeString;

        private ValidStoreValues(final String attributeString) {
            mAttributeString = attributeString;
        }

        /* (non-Javadoc)
         * @see java.lang.Enum#toString()
         */
        @Override
        public String toString() {
            return mAttributeString;
        }

    }

    /**********************************************
     * Constants
     **********************************************/
    public static final String MOP_EXTENSION = ".azw4";
    private static final String TAG = getTag(Utils.class);
    private static final int[] ASCII_TO_HEX;
    private static final char[] HEX_TO_ASCII;
    private static final int INVALID_HEX_CHARACTER = -1;
    private static final HashSet<Character> SUPPORTED_URL_PARAMETER_FOR_DMS_METRICS_REPORTING_SPECIAL_CHARS;

    /**********************************************
     * Member Variables
     **********************************************/
    static AccessibilityManager accessibilityManager;

    /**********************************************
     * Member Functions
     **********************************************/

    /**
     * This class is a utility class and thus it's not instantiable.
     */
    private Utils() {
    }

    /**
     * Returns true if both objects are null or if they are equal.
     * 
     * @param obj1
     * @param obj2
     * @return true if both objects are null or equal. False, otherwise.
     */
    static public boolean areEqual(Object obj1, Object obj2) {
        // Null-safe equality: two nulls are equal, and one null is never equal to a non-null.
        if (((obj1 != null && obj2 != null) && obj1.equals(obj2)) || obj1 == null && obj2 == null)
            return true;
        return false;
    }

    /**
     * Returns true if a null or empty string is passed.
     * 
     * @param str : the string
     * @return - true if the string is null or blank, false otherwise
     */
    public static boolean isNullOrEmpty(final String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Determines if the Collection is null or empty.
     * 
     * @param collection the collection to test
     * @return true if the input is null or empty; false otherwise
     */
    public static boolean isNullOrEmpty(final Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * "hELLO" gives "Hello", because every character after the first is lowercased. Null and blank
     * input is returned unchanged.
     */
    public static String capitalize(final String str) {
        if (isNullOrEmpty(str) || str.trim().length() == 0) {
            return str;
        }
        return Character.toUpperCase(str.charAt(0)) + (str.substring(1)).toLowerCase();
    }

    /**
     * Removes the leading and trailing whitespace around <code>str</code> and converts '\r'
     * characters to '\n' to make later processing less complicated.
     * 
     * Does not delete non-space non-printable characters like the byte order mark. This does not
     * attempt to convert things like &nbsp; into spaces.
     */
    public static String sanitize(final String str) {
        // A "\r\n" pair becomes "\n\n", so line counts may grow for CRLF text.
        return (str == null ? null : str.trim().replace('\r', '\n'));
    }

    /**
     * Pad number with 0's to the minimum number of digits.
     * 
     * @param number to pad
     * @param minimum number of digits to use
     * @return String containing the padded number
     */
    public static String padWithZeros(final int number, final int minDigits) {
        // The sign does not count toward minDigits, so padWithZeros(-5, 3) gives "-005". When the
        // number already has minDigits digits or more, no zeros are added.
        boolean numberIsNegative = false;
        if (number < 0)
            numberIsNegative = true;
        StringBuffer strBuff = new StringBuffer(Integer.toString(Math.abs(number)));
        StringBuffer zeroBuff = new StringBuffer();
        while (zeroBuff.length() < minDigits - strBuff.length()) {
            zeroBuff.append("0");
        }
        if (numberIsNegative)
            return "-" + zeroBuff.toString() + strBuff.toString();
        return zeroBuff.toString() + strBuff.toString();
    }

    public static int countWordsInString(final String str) {
        if (isNullOrEmpty(str)) {
            return 0;
        }
        // Splits on each single whitespace character, so adjacent whitespace yields empty parts
        // that are counted. "a  b" counts 3, while trailing whitespace adds nothing.
        final String[] words = str.split("\\s");
        return words.length;
    }

    /**
     * Split string into vector components using the specified character as the delimiter
     * 
     * @param stringToSplit the string to split
     * @param delimiter the delimiter character
     * @return the non-empty parts of the string
     */
    public static Vector<String> splitString(final String stringToSplit, final char delimiter) {
        // Empty parts are skipped, so "a,,b," gives [a, b]. Null or blank input gives an empty
        // vector.
        Vector<String> returnVector = new Vector<String>();
        if (!isNullOrEmpty(stringToSplit))
        {
            int substringStartIndex = 0;
            int substringEndIndex = stringToSplit.indexOf(delimiter);
            while (substringEndIndex != -1 && substringStartIndex < stringToSplit.length())
            {
                // If the amount of space between the start of the substring
                // and the end of the substring is 0, don't add it
                if (substringStartIndex != substringEndIndex)
                {
                    returnVector.addElement(stringToSplit.substring(substringStartIndex,
                                                                    substringEndIndex));
                }

                // Update the string start index with the end index
                substringStartIndex = substringEndIndex + 1;

                // The substring end index should be set to the next index of the delimiter
                substringEndIndex = stringToSplit.indexOf(delimiter, substringStartIndex);
            }
            // If we stopped because the substringEndIndex == -1 but we haven't gotten to the end
            // of the string, add what is left to the end of the vector
            if (substringStartIndex < stringToSplit.length())
            {
                returnVector.addElement(stringToSplit.substring(substringStartIndex,
                                                                stringToSplit.length()));
            }
        }
        return returnVector;
    }

    /**
     * Split string into vector components using the specified character as the delimiter. Splits at
     * the first occurence only of the delimiter character
     * 
     * @param stringToSplit the string to split
     * @param delimiter the delimiter character
     * @return the non-empty parts before and after the first delimiter
     */
    public static Vector splitStringOnFirstOccurence(String stringToSplit, char delimiter) {
        // With no delimiter, the whole string is the only element. "k=v" gives [k, v], "=v" gives
        // [v] and "k=" gives [k], so a single element may be either side.
        Vector returnVector = new Vector();
        if (!isNullOrEmpty(stringToSplit))
        {

            int delimiterIndex = stringToSplit.indexOf(delimiter);

            if (delimiterIndex > 0) {
                returnVector.addElement(stringToSplit.substring(0, delimiterIndex));
            }

            if ((delimiterIndex + 1) < stringToSplit.length()) {
                returnVector.addElement(stringToSplit.substring(delimiterIndex + 1));
            }
        }

        return returnVector;
    }

    /**
     * Given a string, check if this string just contains a single word and return it if the string
     * has a single word
     * 
     * @param selectedText
     * @return the single word, or null if the text does not consist of exactly one word
     */
    public static String checkAndGetSingleWord(final String selectedText) {
        // Surrounding whitespace is dropped, so "  word " gives "word". "two words" and blank
        // input give null.
        if (selectedText == null) {
            return null;
        }
        int i = 0;
        final int len = selectedText.length();
        String text = null;

        while (i < len && Character.isWhitespace(selectedText.charAt(i))) {
            i++;
        }
        if (i == len) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        while (i < len && !Character.isWhitespace(selectedText.charAt(i))) {
            sb.append(selectedText.charAt(i));
            i++;
        }
        while (i < len && Character.isWhitespace(selectedText.charAt(i))) {
            i++;
        }
        if (i == len) {
            text = sb.toString();
        }
        return text;
    }

    /**
     * Returns nearest int for a given double value.
     * 
     * @param x
     * @return nearest int for a given double value
     */
    public static int round(double x) {
        // Takes the floor, then rounds up when the fraction is at least 0.5. 2.5 gives 3, 2.4 gives
        // 2 and -2.7 gives -3.
        int n;
        n = (int) Math.floor(x);
        if (x - n >= 0.5)
            return n + 1;
        return n;
    }

    /**
     * Get current time in milliseconds. Use this when you need to compute elapsed time
     * 
     * @return current time in milliseconds
     */
    public static long getCurrentTimeInMillis() {
        // Uptime stops during deep sleep and restarts at boot. Use it only to measure intervals,
        // never as wall-clock time.
        return SystemClock.uptimeMillis();
    }

    /**
     * This method returns the time in millis from Epoch to the current Universal time.
     * 
     * @return - the time in millis from Epoch time to the current Universal time.
     */
    public static long getUtcTime() {
        // Calendar millis are counted from the epoch whatever the zone, so the UTC zone does not
        // change the value.
        TimeZone reference = TimeZone.getTimeZone("UTC");
        Calendar myCal = Calendar.getInstance(reference);
        return myCal.getTimeInMillis();
    }

    /**
     * Return the GMT offset for the system in milliseconds
     * 
     * @return GMT offset in milliseconds
     */
    public static int getGMTOffsetInMilliSeconds() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance();
        // Era 1 is GregorianCalendar.AD. The offset includes daylight saving at the current local
        // date and time. The last argument is milliseconds into the day, so 14:30:05 gives
        // 52,205,000.
        int offsetInMillis = tz.getOffset(1, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK), 
                (cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000
                        + cal.get(Calendar.MINUTE) * 60 * 1000 + cal.get(Calendar.SECOND) * 1000));
        return offsetInMillis;
    }

    /**
     * Return the GMT offset for the system in minutes
     * 
     * @return GMT offset in minutes
     */
    public static int getGMTOffsetInMinutes() {
        // Integer division truncates, so 19,800,000 ms gives 330 minutes.
        return (getGMTOffsetInMilliSeconds() / 60000);
    }

    /**
     * Convert the specified byte array into a hexadecimal string.
     * 
     * @param input the bytes to convert
     * @return hexadecimal string of bytes (2-char hex for each byte)
     */
    public static String toHex(final byte[] input) {
        // Each byte becomes two lowercase hex characters, high nibble first. Masking before the
        // shift avoids sign extension, so byte -1 gives "ff".
        StringBuilder output = new StringBuilder(input.length * 2);

        for (int i = 0; i < input.length; ++i) {
            output.append(HEX_TO_ASCII[(input[i] & 0xF0) >> 4]);
            output.append(HEX_TO_ASCII[input[i] & 0x0F]);
        }
        return output.toString();
    }

    /**
     * @param hex a hexadecimal string
     * @return an array of bytes reconstructed from the input hex.
     */
    public static byte[] hexToBytes(final String hex) {
        // Accepts upper- and lowercase digits. Null input throws NullPointerException.
        int hexLength = hex.length();

        // Even number of hex nibbles is required for even number of bytes
        if ((hexLength & 0x01) == 1) {
            throw new IllegalArgumentException("Input should have an even number of characters,"
                                                + " not odd: " + hex);
        }

        byte[] output = new byte[hexLength >> 1];
        for (int i = 0; i < hexLength; i += 2) {
            // Don't assume formatting of the string
            char highNibbleHex = hex.charAt(i);
            char lowNibbleHex = hex.charAt(i + 1);
            // 0x66 is 'f', the highest valid character. Rejecting anything above it keeps the
            // lookup inside the 128-entry ASCII_TO_HEX table. Lower non-hex characters map to
            // INVALID_HEX_CHARACTER and are rejected below.
            if (highNibbleHex > 0x66 || lowNibbleHex > 0x66) {
                throw new NumberFormatException("Illegal hex byte: " + hex.substring(i, i + 2));
            }
            int highNibble = ASCII_TO_HEX[highNibbleHex];
            int lowNibble = ASCII_TO_HEX[lowNibbleHex];
            if (highNibble == INVALID_HEX_CHARACTER
                || lowNibble == INVALID_HEX_CHARACTER) {
                throw new NumberFormatException("Illegal hex byte: " + hex.substring(i, i + 2));
            }
            // Each 2 bytes of hex data produces one byte of actual data
            output[i >> 1] = (byte) ((highNibble << 4) | lowNibble);
        }

        return output;
    }

    /**
     * Add a parameter to a URL string
     */
    public static String addGetParamaterToURL(final String URL, final String parameterName,
                                              final String parameterValue) {
        // The URL is returned unchanged if any argument is null or blank. '&' is used once the URL
        // already contains '?'. The name and value are appended as given.
        String newURL = URL;
        if (!isNullOrEmpty(URL) && !isNullOrEmpty(parameterName)
                && !isNullOrEmpty(parameterValue))
        {
            char addChar = '?';
            if (URL.indexOf(addChar) > -1)
            {
                addChar = '&';
            }

            StringBuffer returnURL = new StringBuffer(URL);
            returnURL.append(addChar);
            returnURL.append(parameterName);
            returnURL.append('=');
            returnURL.append(parameterValue);
            newURL = returnURL.toString();
        }
        return newURL;
    }

    /**
     * DMS has support only for limited special characters in URL parameters for metrics reporting
     * These special characters are "_-.:@/" apart from the alphabets. This utility methods does the
     * following: 1) If the input string contain only alphbests and supported special characters, 
     * then return back the input argument "as such". 
     * 2) If the input contains unsupported characters,
     * say "%20", in that case return back "_20" in place of the same.
     * 
     * @param parameter the parameter to sanitize
     * @return the sanitized parameter
     * @throws IllegalArgumentException if parameter is NULL
     */
    public static String sanitizeURLParameterForDMSMetricsReporting(final String parameter) {
        if (parameter == null) {
            throw new IllegalArgumentException("parameter cannot be null");
        }
        final int parameterLength = parameter.length();
        char ch;
        final StringBuffer sanitizedParameter = new StringBuffer(parameterLength);
        for (int ii = 0; ii < parameterLength; ++ii) {
            ch = parameter.charAt(ii);

            // Letters and digits are judged by Character, so non-ASCII letters and digits are
            // kept. Every other unsupported character becomes '_', and the length is preserved: "a
            // b%20" gives "a_b_20".
            if ((!Character.isLowerCase(ch)) && (!Character.isUpperCase(ch))
                    && (!Character.isDigit(ch))
                    && !Utils.SUPPORTED_URL_PARAMETER_FOR_DMS_METRICS_REPORTING_SPECIAL_CHARS
                            .contains(new Character(ch)))
            {
                ch = '_';
            }
            sanitizedParameter.append(ch);
        }
        return sanitizedParameter.toString();
    }

    /**
     * XML escapes strings so they could be sent as XML.
     * 
     * @param str the string to escape
     * @return the escaped string
     */
    public static String escapeXml(final String str) {
        if (str == null) {
            Log.d(TAG, "Trying to XML-escape a null string." +
                    " This will throw a NullPointerException.");
            throw new NullPointerException("String to escape shouldn't be null");
        }
        int curIndex;
        // The extra 16 characters leave room for a few escapes before the buffer grows.
        StringBuffer buf = new StringBuffer(str.length() + 16);

        for (curIndex = 0; curIndex < str.length(); curIndex++) {
            char curChar = str.charAt(curIndex);

            // '&' is escaped too, so text that already holds entities is escaped again: "&lt;"
            // gives "&amp;lt;". All other characters are copied unchanged.
            switch (curChar) {
            case '<':
                buf.append("&lt;");
                break;

            case '>':
                buf.append("&gt;");
                break;

            case '\'':
                buf.append("&apos;");
                break;

            case '"':
                buf.append("&quot;");
                break;

            case '&':
                buf.append("&amp;");
                break;

            default:
                buf.append(curChar);
            }
        }

        return (buf.toString());
    }

    /**
     * Check if a book is a MOP book
     * 
     * @param bookPath the path of the book
     * @return true if the path has the MOP extension
     */
    public static boolean isMopBook(final String bookPath) {
        // The match ignores case, so "Book.AZW4" counts.
        return bookPath != null && bookPath.toLowerCase().endsWith(MOP_EXTENSION);
    }

    /**
     * Generate random number between the {start} and {stop} values.
     * 
     * @param start
     * @param stop
     * @return a number between start and stop.
     */
    public static int genRandNum(final int start, final int stop) {
        // The assert is checked only when assertions are enabled. The result lies in [start, stop]
        // inclusive because Math.random() is below 1: (1, 6) gives window 6 and values 1 to 6.
        assert (stop >= start);

        int window = stop - start + 1;

        return (int) (Math.random() * window) + start;
    }

    public static String getTag(final Class<?> clazz) {
        // The tag is the fully qualified class name.
        return clazz.getName();
    }

    /**
     * Method to clone a byte array
     * 
     * @param arg the byte array to clone
     * @return the cloned array
     */
    public static byte[] cloneByteArray(final byte[] arg) {
        // Null gives null. An empty array gives a new empty array.
        byte[] out = null;
        if (arg != null) {
            out = new byte[arg.length];
            if (arg.length > 0) {
                System.arraycopy(arg, 0, out, 0, arg.length);
            }
        }

        return out;
    }

    /**
     * rot13 encodes a single character
     */
    public static char rot13(final char ch) {
        // Only ASCII letters are shifted, and case is kept. Applying it twice restores the input.
        // 'n' + 13 passes 'z', so 26 is subtracted and gives 'a'.
        char retChar = ch;
        if (ch >= 'a' && ch <= 'z') {
            retChar += 13;
            if (retChar > 'z') {
                retChar -= 26;
            }
        } else if (ch >= 'A' && ch <= 'Z') {
            retChar += 13;
            if (retChar > 'Z') {
                retChar -= 26;
            }
        }
        return retChar;
    }

    /**
     * Rot13 encodes a string
     * 
     * @param string String to encode
     * @return Rot13 encoded string
     */
    public static String rot13(final String string) {
        // Null gives null.
        String retString = null;
        if (string == null) {
            retString = null;
        } else {
            final StringBuilder stringBuilder = new StringBuilder();
            for (final char ch : string.toCharArray()) {
                stringBuilder.append(rot13(ch));
            }
            retString = stringBuilder.toString();
        }
        return retString;
    }

    /**
     * The delimiter goes only between elements, so ", " with [a, b] gives "a, b" and an empty
     * array gives "". Elements must not be null.
     */
    public static String join(final String delim, final Object[] array) {
        StringBuilder retVal = new StringBuilder();
        for (int i = 0; i < array.length; ++i) {
            String d = (i == (array.length - 1) ? "" : delim);
            retVal.append(array[i].toString());
            retVal.append(d);
        }
        return retVal.toString();
    }

    public static String join(final String delim, final Collection<String> list) {
        String[] stringArray = list.toArray(new String[0]);
        return join(delim, stringArray);
    }

    /**
     * Uncompress data using Java's GZIP library
     * 
     * @param compressedData the gzip data
     * @return the uncompressed data, or null if it could not be read
     */
    public static byte[] uncompressGzip(final byte[] compressedData) {
        // Null input throws. Input that is not gzip or is cut short yields null after a warning.
        // The data is read in 1024-byte chunks until end of stream, and all streams are closed in
        // finally.
        byte[] returnValue = null;
        if (compressedData == null) {
            throw new IllegalArgumentException("Cannot uncompress null data!");
        } else {
            ByteArrayInputStream byteStreamIn = new ByteArrayInputStream(compressedData);
            GZIPInputStream gStream = null;
            ByteArrayOutputStream byteStreamOut = new ByteArrayOutputStream();
            byte byteBuffer[] = new byte[1024];
            int bytesRead;

            try {
                gStream = new GZIPInputStream(byteStreamIn);

                do {
                    bytesRead = gStream.read(byteBuffer);
                    if (bytesRead >= 0) {
                        byteStreamOut.write(byteBuffer, 0, bytesRead);
                    }
                } while (bytesRead >= 0);

                returnValue = byteStreamOut.toByteArray();

            } catch (IOException e) {
                Log.w(TAG, "Error while uncompressing gzip data: " + e.toString());
            } finally {
                try {
                    byteStreamIn.close();
                    byteStreamOut.close();
                    if (gStream != null) {
                        gStream.close();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "Error closing streams while uncompressing GZIP");
                }
            }
        }
        return returnValue;
    }
    
    public static String escapeXmlCData(final String sourceString) {
        String result;
        
        if (sourceString == null) {
            result = null;
        } else {
            // Each "]]>" is split across two CDATA sections so the result can sit inside one CDATA
            // block. "a]]>b" gives "a]]]]><![CDATA[>b". Null gives null.
            result = sourceString.replaceAll("]]>", "]]]]><![CDATA[>");
        }
        
        return result;
    }

    /**
     * Gets the build version from android.os.Build
     * 
     * @return the build version as a string
     */
    public static String getBuildVersion() {
        return Build.VERSION.INCREMENTAL;

    }

    static {
        // All 128 entries start as INVALID_HEX_CHARACTER, and only 0-9, a-f and A-F get values,
        // which hexToBytes relies on.
        ASCII_TO_HEX = new int[128];
        Arrays.fill(ASCII_TO_HEX, INVALID_HEX_CHARACTER);
        ASCII_TO_HEX['0'] = 0x00;
        ASCII_TO_HEX['1'] = 0x01;
        ASCII_TO_HEX['2'] = 0x02;
        ASCII_TO_HEX['3'] = 0x03;
        ASCII_TO_HEX['4'] = 0x04;
        ASCII_TO_HEX['5'] = 0x05;
        ASCII_TO_HEX['6'] = 0x06;
        ASCII_TO_HEX['7'] = 0x07;
        ASCII_TO_HEX['8'] = 0x08;
        ASCII_TO_HEX['9'] = 0x09;
        ASCII_TO_HEX['a'] = 0x0A;
        ASCII_TO_HEX['A'] = 0x0A;
        ASCII_TO_HEX['b'] = 0x0B;
        ASCII_TO_HEX['B'] = 0x0B;
        ASCII_TO_HEX['c'] = 0x0C;
        ASCII_TO_HEX['C'] = 0x0C;
        ASCII_TO_HEX['d'] = 0x0D;
        ASCII_TO_HEX['D'] = 0x0D;
        ASCII_TO_HEX['e'] = 0x0E;
        ASCII_TO_HEX['E'] = 0x0E;
        ASCII_TO_HEX['f'] = 0x0F;
        ASCII_TO_HEX['F'] = 0x0F;

        // Lowercase digits, so toHex output is always lowercase.
        HEX_TO_ASCII = new char[16];
        HEX_TO_ASCII[0x0] = '0';
        HEX_TO_ASCII[0x1] = '1';
        HEX_TO_ASCII[0x2] = '2';
        HEX_TO_ASCII[0x3] = '3';
        HEX_TO_ASCII[0x4] = '4';
        HEX_TO_ASCII[0x5] = '5';
        HEX_TO_ASCII[0x6] = '6';
        HEX_TO_ASCII[0x7] = '7';
        HEX_TO_ASCII[0x8] = '8';
        HEX_TO_ASCII[0x9] = '9';
        HEX_TO_ASCII[0xA] = 'a';
        HEX_TO_ASCII[0xB] = 'b';
        HEX_TO_ASCII[0xC] = 'c';
        HEX_TO_ASCII[0xD] = 'd';
        HEX_TO_ASCII[0xE] = 'e';
        HEX_TO_ASCII[0xF] = 'f';
        // The only non-alphanumeric characters that sanitizeURLParameterForDMSMetricsReporting
        // keeps.
        SUPPORTED_URL_PARAMETER_FOR_DMS_METRICS_REPORTING_SPECIAL_CHARS = 
            new HashSet<Character>();

        SUPPORTED_URL_PARAMETER_FOR_DMS_METRICS_REPORTING_SPECIAL_CHARS
                .add(new Character('_'));
        SUPPORTED_URL_PARAMETER_FOR_DMS_METRICS_REPORTING_SPECIAL_CHARS
                .add(new Character('-'));
        SUPPORTED_URL_PARAMETER_FOR_DMS_METRICS_REPORTING_SPECIAL_CHARS
                .add(new Character('.'));
        SUPPORTED_URL_PARAMETER_FOR_DMS_METRICS_REPORTING_SPECIAL_CHARS
                .add(new Character(':'));
        SUPPORTED_URL_PARAMETER_FOR_DMS_METRICS_REPORTING_SPECIAL_CHARS
                .add(new Character('@'));
        SUPPORTED_URL_PARAMETER_FOR_DMS_METRICS_REPORTING_SPECIAL_CHARS
                .add(new Character('/'));
    }

}
