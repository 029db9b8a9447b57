/*
 * Outcome holder for the background tasks: status 1 with data on success, status 0 with the caught
 * error on failure.
 */
package app.net.result;

public class Result<T> {
	public int status = 1;
	public T data;
	public Exception error;
}
