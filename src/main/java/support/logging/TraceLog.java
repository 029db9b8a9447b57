/*
 * Accepts a source and a message for tracing but does nothing with them.
 */
package support.logging;

public class TraceLog {

    public static void trace(String source, String message) {
    }
}
