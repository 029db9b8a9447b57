package support.text;

/**
 * These helpers accept null input. isEmpty reports null as empty, equalsAny treats two nulls as
 * equal, and the rest return false or 0.
 */
public final class CharSequenceUtils {

    /**
     * This returns -1 when searchChar does not occur at or after start, as String.indexOf does.
     */
    private static int indexOfFrom(CharSequence cs, CharSequence searchChar, int start) {
        return cs.toString().indexOf(searchChar.toString(), start);
    }

/**
     * <p>Checks if a CharSequence is empty ("") or null.</p>
     *
     * <pre>
     * CharSequenceUtils.isEmpty(null)      = true
     * CharSequenceUtils.isEmpty("")        = true
     * CharSequenceUtils.isEmpty(" ")       = false
     * CharSequenceUtils.isEmpty("bob")     = false
     * </pre>
     *
     * @param cs  the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is null or empty
     */
    public static boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * <p>Checks if the CharSequence contains any character of the search CharSequence.</p>
     *
     * <p>A {@code null} CharSequence or search CharSequence will return {@code false}.</p>
     *
     * <pre>
     * CharSequenceUtils.contains(null, *)     = false
     * CharSequenceUtils.contains(*, null)     = false
     * CharSequenceUtils.contains("", "")      = false
     * CharSequenceUtils.contains("abc", "")   = false
     * CharSequenceUtils.contains("abc", "a")  = true
     * CharSequenceUtils.contains("abc", "za") = true
     * CharSequenceUtils.contains("abc", "z")  = false
     * </pre>
     * 
     * @param seq  the CharSequence to check, may be null
     * @param searchSeq  the characters to find, may be null
     * @return true if the CharSequence contains any of the characters,
     *  false if not or {@code null} input
     */
    public static boolean contains(final CharSequence seq, final CharSequence searchSeq) {
        // Only a null search is checked here. A null or empty seq, or an empty search array, makes
        // containsAnyChar return false.
        if (searchSeq == null) { return false; }
        return containsAnyChar(seq, toCharArray2(searchSeq));
    }

	/**
     * <p>
     * Checks if the CharSequence contains any character in the given set of characters.
     * </p>
     * 
     * <p>
     * A {@code null} CharSequence will return {@code false}. A {@code null} invalid
     * character array will return {@code false}. An empty CharSequence (length()=0) always
     * returns false.
     * </p>
     * 
     * <pre>
     * CharSequenceUtils.containsAnyChar(null, *)                    = false
     * CharSequenceUtils.containsAnyChar("", *)                      = false
     * CharSequenceUtils.containsAnyChar(*, null)                    = false
     * CharSequenceUtils.containsAnyChar(*, [])                      = false
     * CharSequenceUtils.containsAnyChar("zzabyycdxx",['z','a'] )    = true
     * CharSequenceUtils.containsAnyChar("zzabyycdxx",['b','y'] )    = true
     * CharSequenceUtils.containsAnyChar("zzabyycdxx",['z','y'] )    = true
     * CharSequenceUtils.containsAnyChar("aba", ['z'])    = false
     * </pre>
     * 
     * @param cs
     *            the CharSequence to check, may be null
     * @param searchChars
     *            the chars to search for, may be null
     * @return the {@code true} if any of the chars are found, {@code false} if no match or
     *         null input
     */
    public static boolean containsAnyChar(CharSequence cs, char[] searchChars) {
        if (isEmpty(cs) || isEmptyArray(searchChars)) {
            return false;
        }
        int csLength = cs.length();
        int searchLength = searchChars.length;
        int csLast = csLength - 1;
        int searchLast = searchLength - 1;
        // The nested scan costs csLength × searchLength comparisons.
        for (int i = 0; i < csLength; i++) {
            char ch = cs.charAt(i);
            for (int j = 0; j < searchLength; j++) {
                if (searchChars[j] == ch) {
                    // A high surrogate matches only when the following search char equals the next
                    // char of cs, so half of one supplementary character never matches a different
                    // one.
                    if (Character.isHighSurrogate(ch)) {
                        if (j == searchLast) {
                            // missing low surrogate, fine, like
                            // String.indexOf(String)
                            return true;
                        }
                        // The check i < csLast guards cs.charAt(i + 1). The index j + 1 is in
                        // range because j == searchLast already returned above.
                        if (i < csLast && searchChars[j + 1] == cs.charAt(i + 1)) {
                            return true;
                        }
                    } else {
                        // ch is in the Basic Multilingual Plane
                        return true;
                    }
                }
            }
        }
        return false;
    }

	  /**
     * <p>
     * Compares a CharSequence with each element of the array and returns {@code true}
     * if any element is equal to it.
     * </p>
     * 
     * <p>
     * Uses the {@code equals()} method of the array elements, so the elements
     * should not be {@code null}. Returns {@code true} if both arguments are {@code null}.
     * </p>
     * 
     * <pre>
     * CharSequenceUtils.equalsAny(null, (CharSequence[]) null)          = true
     * CharSequenceUtils.equalsAny("abc", (CharSequence[]) null)         = false
     * CharSequenceUtils.equalsAny("abc", {"abc", "def"})                = true
     * CharSequenceUtils.equalsAny("abc", {"ABC", "DEF"})                = false
     * </pre>
     * 
     * @param string
     *            the CharSequence to compare, may be {@code null}.
     * @param searchStrings
     *            the CharSequences to find, may be {@code null}.
     * @return {@code true} if the CharSequence is equal (case-sensitive) to any
     *         element of the array.
     */
    public static boolean equalsAny(final CharSequence string, final CharSequence[] searchStrings) {
        if (string == null && searchStrings == null) {
            return true;
        }
        if (searchStrings != null) {
            boolean result = false;
            int length = searchStrings.length;
            for (int i = 0; i < length; i++) {
                // Once result is true, equals is no longer called, so a null element after a match
                // is harmless. A null element before a match throws NullPointerException. A null
                // string never equals anything, so the result stays false.
                result = result || searchStrings[i].equals(string);
            }
            return result;
        }
        return false;
    }

	private static boolean isEmptyArray(char[] array) {
		return array == null || array.length == 0;
	}

    /**
     * <p>Counts how many times the CharSequence appears in the larger String.</p>
     *
     * <p>A {@code null} or empty ("") String input returns {@code 0}.</p>
     *
     * <pre>
     * CharSequenceUtils.countOccurrences(null, *)       = 0
     * CharSequenceUtils.countOccurrences("", *)         = 0
     * CharSequenceUtils.countOccurrences("abba", null)  = 0
     * CharSequenceUtils.countOccurrences("abba", "")    = 0
     * CharSequenceUtils.countOccurrences("abba", "a")   = 2
     * CharSequenceUtils.countOccurrences("abba", "ab")  = 1
     * CharSequenceUtils.countOccurrences("abba", "xxx") = 0
     * </pre>
     *
     * @param str  the CharSequence to check, may be null
     * @param sub  the substring to count, may be null
     * @return the number of occurrences, 0 if either CharSequence is {@code null} or empty
     */
    public static int countOccurrences(CharSequence str, CharSequence sub) {
        // An empty sub would match at every index without advancing idx and loop forever, so it is
        // rejected here.
        if (isEmpty(str) || isEmpty(sub)) {
            return 0;
        }
        int count = 0;
        int idx = 0;
        while ((idx = indexOfFrom(str, sub, idx)) != -1) {
            count++;
            // The search resumes after the whole match, so occurrences never overlap: "aaaa" with
            // "aa" counts 2, not 3.
            idx += sub.length();
        }
        return count;
    }

    /**
     * <p>Converts the given CharSequence to a char[].</p>
     * Strings are converted with {@link String#toCharArray()}, other sequences char by char.
     *
     *
     * @param source the {@link CharSequence} to be processed.
     * @return an array of chars, never {@code null}.
     */
    private static char[] toCharArray2(final CharSequence source) {
        if (source instanceof String) {
            return ((String) source).toCharArray();
        } else {
        	int len = source.length();
            char[] array = new char[source.length()];
            for (int i = 0; i < len; i++) {
                array[i] = source.charAt(i);
            }
            return array;
        }
    }

}
