package app.crypto;

/**
 * Takes the code's hidden strings; it decodes none, so it gives null and the callers' own error
 * handling takes over.
 */
public class StringHelper {
    public static String decodeString(String hidden) {
        return null;
    }

    public static String getSmsUri(String hidden) {
        return null;
    }
}
