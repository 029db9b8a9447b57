/*
 * Callback interface through which a finished update result is handed back to its caller.
 */
package app.callback;

public interface ResultCallback {
    void onResult(UpdateResult updateResult);
}
