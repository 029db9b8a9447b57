/*
 * Produces a map of string entries from a data string.
 */
package app.request;

import java.util.Map;

public interface ParamSigner {
    public Map<String, String> sign(String data);
}
