/*
 * Shows a prompt dialog with a message and one inflated button per label; each click passes that
 * button's position in the array to the SelectListener from showSelectDialog. createView must run
 * first, because it stores the inflater, the message view and the button row.
 */
package account.ui.res;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import account.ui.view.SelectDialogView;

public class PromptDialogView implements SelectDialogView {

    private LayoutInflater inflater;
    private View rootView;
    private LinearLayout buttonLayout;
    private TextView messageView;

    private SelectListener listener;

    private View createButton(String text, final int index) {
        TextView button = (TextView) inflater.inflate(LayoutIds.prompt_dialog_btn_view, buttonLayout, false);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at click time, so a later showSelectDialog call also
                // changes the listener for buttons already added.
                listener.onSelect(index);
            }
        });

        return button;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        this.inflater = inflater;

        rootView = inflater.inflate(LayoutIds.qihoo_accounts_dialog_prompt, null, false);
        this.messageView = (TextView) rootView.findViewById(ViewIds.qihoo_accounts_dialog_prompt_message);
        this.buttonLayout = (LinearLayout) rootView.findViewById(ViewIds.add_accounts_dialog_btn_layout);

        return rootView;
    }

    @Override
    public void showSelectDialog(SelectListener listener, CharSequence message, String... buttons) {
        this.listener = listener;

        messageView.setText(message);
        // A null button array leaves only the message. Each call appends buttons to the row rather
        // than replacing existing ones.
        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                buttonLayout.addView(createButton(buttons[i], i));
            }
        }
    }
}
