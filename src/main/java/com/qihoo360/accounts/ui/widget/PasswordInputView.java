/*
 * Password input row with a clear button and a show/hide toggle. passwordVisible drives
 * refreshPasswordMode, which sets the field's transformation method and the toggle icon, and both
 * the toggle click and setPasswordVisible go through it.
 */
package com.qihoo360.accounts.ui.widget;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;
import account.ui.res.DrawableIds;
import account.ui.res.ViewIds;
import ui.helper.InputFieldHelper;
import accounts.ui.resources.BasePage;
import ui.skin.SkinUtils;

public class PasswordInputView extends BaseInputWidget {

    /**
     * Starts false, so the field is masked when bindViews first refreshes the mode.
     */
    private boolean passwordVisible = false;

    private ImageView passwordToggle;

    private View deleteButton;

    public PasswordInputView(BasePage page, View rootView) {
        super(page, rootView);
    }

    @Override
    protected int getTitleId() {
        return ViewIds.qihoo_accounts_password;
    }

    @Override
    protected int getLayoutId() {
        return ViewIds.qihoo_accounts_layout_password;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        deleteButton = rootView.findViewById(ViewIds.qihoo_accounts_password_del);
        passwordToggle = (ImageView) rootView.findViewById(ViewIds.qihoo_accounts_password_img);
        // Called after the toggle is found because refreshPasswordMode sets the toggle's image;
        // calling it here applies the initial masked state.
        refreshPasswordMode();
        InputFieldHelper.bindClearButton(host.getAppViewActivity(), inputField, deleteButton);
        passwordToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                refreshPasswordMode();
            }
        });
    }

    private void refreshPasswordMode() {
        int toggleDrawable;
        if (passwordVisible) {
            // HideReturnsTransformationMethod shows the characters as typed and hides only
            // carriage returns, while PasswordTransformationMethod masks them as dots.
            inputField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            toggleDrawable = SkinUtils
                    .getDrawableId(host.getAppViewActivity(), DrawableIds.qihoo_accounts_password_show);
        } else {
            inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            toggleDrawable = SkinUtils
                    .getDrawableId(host.getAppViewActivity(), DrawableIds.qihoo_accounts_password_hide);
        }
        passwordToggle.setImageResource(toggleDrawable);
        // After each mode switch the cursor is moved to the end using the base widget's helper.
        moveCursorToEnd();
    }


    public void setPasswordVisible(boolean visible) {
        passwordVisible = visible;
        refreshPasswordMode();
    }

    @Override
    public String getText() {
        return inputField.getText().toString();
    }

}
