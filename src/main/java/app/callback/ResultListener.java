/*
 * Receives a named byte payload as a BinaryResult, or an integer status.
 */
package app.callback;

import app.model.BinaryResult;

public interface ResultListener {
	public void onResult(BinaryResult result);

	public void onStatus(int status);
}
