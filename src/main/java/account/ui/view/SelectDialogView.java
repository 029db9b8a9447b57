/*
 * Select dialog that builds its View from a LayoutInflater, lists item strings under a title and
 * reports the chosen position.
 */
package account.ui.view;

import android.view.LayoutInflater;
import android.view.View;

public interface SelectDialogView {

    View createView(LayoutInflater inflater);

    interface SelectListener {

        void onSelect(int pos);
    }

    void showSelectDialog(SelectListener l, CharSequence title, String... items);
}
