/*
 * Stand-in for a library that App.onCreate hands the application context to (b.c.c.a.a(Context));
 * nothing in the project is that class or reads what it keeps. It keeps the context.
 */
package app.context;

import android.content.Context;

public final class ContextHolder {
    private static Context context;

    private ContextHolder() {}

    public static void init(Context context) {
        ContextHolder.context = context;
    }
}
