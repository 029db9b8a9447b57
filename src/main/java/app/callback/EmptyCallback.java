/*
 * Marker interface with no methods, so implementers provide no callbacks.
 */
package app.callback;

public interface EmptyCallback {
	
}
