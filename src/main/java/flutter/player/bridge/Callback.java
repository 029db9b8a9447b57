/*
 * Generic success-or-failure callback carrying either a value or an error number and message.
 */
package flutter.player.bridge;

public interface Callback<T> {
    void onSuccess(T success);

    void onFailed(int errno, String msg);

}
