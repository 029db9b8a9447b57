/*
 * Builds an error dialog from a layout whose back, close and right header controls are hidden,
 * then fills in the title, the message and one inflated button per label. Each button reports its
 * position to the DialogButtonListener given to showDialog. An optional DialogItemListener
 * receives a handle per button to change its text or enabled state. createView must run before
 * showDialog, because it stores the inflater and looks up the views that showDialog fills.
 */
package account.ui.res;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import account.ui.view.DialogView;

public class ErrorDialogView implements DialogView {

    private LayoutInflater inflater;
    private View rootView;
    private LinearLayout buttonLayout;
    private TextView titleView;
    private TextView messageView;

    private DialogButtonListener listener;
    private DialogItemListener buttonBinder;

    private View createButton(final String text, final int index) {

        final TextView button = (TextView) inflater.inflate(LayoutIds.error_dialog_btn_view, buttonLayout, false);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onButtonClick(index);
            }
        });

        if (this.buttonBinder != null) {
            // The binder is read when each button is made, so setItemSelectListener has to come
            // before showDialog to affect these buttons. getText returns the original label even
            // after setText changes the shown one, and setChecked maps onto enabled.
            buttonBinder.onItemClick(index, new DialogItem() {
                @Override
                public void setText(String text) {
                    button.setText(text);
                }

                @Override
                public String getText() {
                    return text;
                }

                @Override
                public void setChecked(boolean checked) {
                    button.setEnabled(checked);
                }
            });
        }

        return button;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        this.inflater = inflater;

        rootView = inflater.inflate(LayoutIds.qihoo_accounts_dialog_do_error, null, false);

        rootView.findViewById(ViewIds.qihoo_accounts_top_back).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.qihoo_accounts_top_close).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.qihoo_accounts_top_right).setVisibility(View.GONE);

        buttonLayout = (LinearLayout) rootView.findViewById(ViewIds.add_accounts_dialog_btn_layout);
        titleView = (TextView) rootView.findViewById(ViewIds.qihoo_accounts_top_title);
        messageView = (TextView) rootView.findViewById(ViewIds.add_accounts_dialog_error_message_text);

        return rootView;
    }

    @Override
    public void setItemSelectListener(DialogItemListener listener) {
        this.buttonBinder = listener;
    }

    @Override
    public void showDialog(DialogButtonListener listener, String title, CharSequence message, String... buttons) {
        this.listener = listener;

        // Up to two buttons sit side by side and three or more stack vertically. A null array
        // leaves the row horizontal with no buttons.
        if (buttons == null || buttons.length <= 2) {
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
        }

        for (int i = 0, len = (buttons == null ? 0 : buttons.length); i < len; i++) {
            buttonLayout.addView(createButton(buttons[i], i));
        }

        titleView.setText(title);
        // An empty or null message hides the message view instead of leaving blank space.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }
}
