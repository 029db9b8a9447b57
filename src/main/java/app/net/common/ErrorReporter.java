package app.net.common;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Reports a failed request: its method (tag), its parameters' names and the error, to the log. */
public class ErrorReporter {
    public static void report(Context context, String tag, Map<String, String> params, Exception error) {
        Log.w("ApiRequest", tag + " " + (params == null ? "" : params.keySet()) + " failed", error);
    }
}
