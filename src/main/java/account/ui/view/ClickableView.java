/*
 * Lets a view report clicks as an id string plus a Bundle of arguments.
 */
package account.ui.view;

import android.os.Bundle;

public interface ClickableView {

    interface ClickListener {

        void onClick(String uid, Bundle args);
    }

    void setClickListener(ClickListener l);
}
