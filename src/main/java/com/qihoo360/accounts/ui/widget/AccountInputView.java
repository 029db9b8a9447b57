/*
 * Account-name input row; the base widget builds it from the layout and title ids returned here.
 */
package com.qihoo360.accounts.ui.widget;

import android.view.View;
import android.widget.ImageView;
import account.ui.res.ViewIds;
import ui.helper.InputFieldHelper;
import accounts.ui.resources.BasePage;

public class AccountInputView extends BaseInputWidget {

    private View deleteButton;

    public AccountInputView(BasePage page, View rootView) {
        super(page, rootView);
    }


    @Override
    protected int getTitleId() {
        return ViewIds.qihoo_accounts_auto_complete_input;
    }
    /**
     * Looks the label image up on every call and sets the given drawable resource as its
     * background.
     */
    public void setLabelBackground(int id) {
        ImageView imageView = (ImageView)rootView.findViewById(ViewIds.qihoo_accounts_zhang_hao_label);
        imageView.setBackgroundResource(id);
    }

    @Override
    protected int getLayoutId() {
        return ViewIds.qihoo_accounts_input_view_layout;
    }

    @Override
    protected void bindViews() {
        // Runs first so inputField is assigned before the clear button is bound to it.
        super.bindViews();
        deleteButton = rootView.findViewById(ViewIds.qihoo_accounts_auto_complete_delete);
        InputFieldHelper.bindClearButton(host.getAppViewActivity(), inputField, deleteButton);
    }
}
