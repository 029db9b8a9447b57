/*
 * Passes each focus-change event on to every listener added to the set.
 */
package ui.helper;

import android.view.View;

import java.util.HashSet;

public class FocusListenerSet implements View.OnFocusChangeListener {

    /**
     * Because this is a HashSet, adding the same listener twice keeps one entry, and listeners are
     * not called in the order they were added.
     */
    private HashSet<View.OnFocusChangeListener> listeners = new HashSet<View.OnFocusChangeListener>();

    public void addListener(View.OnFocusChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        for (View.OnFocusChangeListener listener : listeners) {
            listener.onFocusChange(view, focused);
        }
    }

}
