/*
 * Dialog contract. createView builds its View from a LayoutInflater, and showDialog shows a title,
 * a message and any number of item strings. Button presses reach DialogButtonListener as an int
 * type, and item clicks reach DialogItemListener with the position and a DialogItem whose text and
 * checked state can be set.
 */
package account.ui.view;

import android.view.LayoutInflater;
import android.view.View;

public interface DialogView {

    View createView(LayoutInflater inflater);

    interface DialogItem {

        void setText(String text);

        void setChecked(boolean flag);

        String getText();
    }

    interface DialogItemListener {

        void onItemClick(int pos, DialogItem item);
    }

    interface DialogButtonListener {

        void onButtonClick(int type);
    }

    void showDialog(DialogButtonListener l, String title,
                    CharSequence message, String... items);

    void setItemSelectListener(DialogItemListener l);
}
