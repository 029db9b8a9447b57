package account.ui.view;

import android.content.Context;

/**
 * Checks whether a character sequence is valid, given a Context.
 */
public interface InputValidator {

    boolean isValid(Context context, CharSequence cs);

}
