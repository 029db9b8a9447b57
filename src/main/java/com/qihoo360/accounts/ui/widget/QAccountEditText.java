/*
 * Builds the account-name field from an inflated layout and a ListPopupWindow anchored to this
 * widget. Every edit of the text rebuilds the popup's list from the saved usernames and the mail
 * domains in EmailHistoryManager's history, then shows the popup when something matched or
 * dismisses it when nothing did. Picking a row copies it into the field with the cursor at the
 * end. setSavedAccounts fills the usernames, saveAccount passes the trimmed text to the history's
 * recordLogin only after setLoginStatBoolean(true), and showLastAccount reads the history's last
 * account back.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import accounts.dialog.error.EmailHistoryManager;
import app.Account;
import ui.skin.SkinUtils;

/**
 * The account name field with its history: the last account signed in, the saved accounts and the
 * mail domains used before, offered in a drop-down as the name is typed.
 */
public class QAccountEditText extends LinearLayout {
    private EditText inputField;
    private ListPopupWindow dropDown;
    private ArrayAdapter<String> adapter;
    private EmailHistoryManager history;
    /**
     * Usernames from setSavedAccounts; replaced on each call there and read only by
     * showSuggestions for prefix matches.
     */
    private final List<String> savedAccounts = new ArrayList<String>();
    /**
     * False until setLoginStatBoolean(true), so saveAccount records nothing by default.
     */
    private boolean loginStat;

    public QAccountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(LayoutIds.qihoo_accounts_qaet_view, this, true);
        history = new EmailHistoryManager(context);
        inputField = (EditText) findViewById(ViewIds.qihoo_accounts_auto_complete_input);
        adapter = new ArrayAdapter<String>(context, LayoutIds.qihoo_accounts_qaet_item, ViewIds.qihoo_accounts_drop_down_text);
        dropDown = new ListPopupWindow(context);
        // The popup is placed relative to the whole widget, not just the EditText.
        dropDown.setAnchorView(this);
        dropDown.setAdapter(adapter);
        dropDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setText fires the TextWatcher, so showSuggestions runs again for the picked text
                // and may show the popup; the dismiss below closes whatever that pass showed.
                inputField.setText(adapter.getItem(position));
                inputField.setSelection(inputField.length());
                dropDown.dismiss();
            }
        });
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including the programmatic setText calls from the popup
                // and showLastAccount.
                showSuggestions(s.toString());
            }
        });
    }

    /** Saved accounts that start with the text, then the text's name with each known mail domain. */
    private void showSuggestions(String text) {
        // Cleared first, so an empty or unfocused field ends with an empty list and the popup is
        // dismissed below.
        adapter.clear();
        if (text.length() > 0 && inputField.hasFocus()) {
            for (String saved : savedAccounts) {
                if (saved.startsWith(text) && !saved.equals(text)) adapter.add(saved);
            }
            int at = text.indexOf('@');
            if (at > 0) {
                for (EmailHistoryManager.HistoryEntry entry : history.getHistory()) {
                    String mail = text.substring(0, at + 1) + entry.domain;
                    if (mail.startsWith(text) && !mail.equals(text)) adapter.add(mail);
                }
            }
        }
        // The popup is shown only while the widget is attached to a window, because a popup needs
        // a window token to show in.
        if (adapter.isEmpty()) {
            dropDown.dismiss();
        } else if (getWindowToken() != null) {
            dropDown.show();
        }
    }

    public void setDropDownWidth(int width) {
        dropDown.setWidth(width);
    }

    public void setDropDownHeight(int height) {
        dropDown.setHeight(height);
    }

    public void setHintText(int resId) {
        inputField.setHint(SkinUtils.getText(getContext(), resId));
    }

    /** Whether this field is a sign-in's: only then is a signed-in name kept as the last account. */
    public void setLoginStatBoolean(boolean loginStat) {
        this.loginStat = loginStat;
    }

    public void saveAccount() {
        if (loginStat) {
            // Trimmed, so spaces around the name are not recorded.
            history.recordLogin(getText().toString().trim());
        }
    }

    public void showLastAccount(boolean show) {
        if (show) {
            // This setText also runs showSuggestions; without focus no popup appears.
            inputField.setText(history.getLastAccount());
            inputField.setSelection(inputField.length());
        }
    }

    public void setSavedAccounts(Account[] accounts) {
        // The previous list is dropped; a null array leaves it empty, and null accounts or null
        // usernames are skipped.
        savedAccounts.clear();
        if (accounts != null) {
            for (Account account : accounts) {
                if (account != null && account.getUsername() != null) savedAccounts.add(account.getUsername());
            }
        }
    }

    public Editable getText() {
        return inputField.getText();
    }
}
