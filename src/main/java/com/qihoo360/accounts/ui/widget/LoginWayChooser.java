/*
 * Builds the list of other login ways shown on a login screen. Each showLoginWays call clears the
 * container and inflates the umc, SMS, account and phone rows from one item layout, filling each
 * with its icon and text. It then adds only the rows that differ from current_view and that the
 * flags in the constructor's Bundle allow. A click passes the target view name and the same Bundle
 * to the listener from setLoginWayListener, which is looked up at click time.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import account.ui.res.AccountStringIds;
import account.ui.res.ColorRes;
import account.ui.res.DrawableIds;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import ui.skin.SkinUtils;
import account.ui.view.ClickableView;

public class LoginWayChooser {

    private BasePage page;

    private LinearLayout wayContainer;

    private LayoutInflater inflater;

    private ClickableView.ClickListener loginWayListener;
    /**
     * Read on every showLoginWays call and on every click, and passed on unchanged to the
     * listener; it must not be null.
     */
    private Bundle args;

    public LoginWayChooser(BasePage page, View rootView,Bundle arg) {
        this.page = page;
        wayContainer = (LinearLayout) rootView.findViewById(ViewIds.login_way_layout);

        inflater = LayoutInflater.from(page.getAppViewActivity());
        args = arg;
    }

    public void setLoginWayListener(ClickableView.ClickListener l) {
        loginWayListener = l;
    }

    public void showLoginWays(String current_view) {
        // Clearing first makes repeated calls replace the rows rather than append to them.
        wayContainer.removeAllViews();

        // The container is given only for layout params and the rows are not attached here;
        // attaching happens in the addView calls at the end.
        View umc_item = inflater.inflate(LayoutIds.qihoo_account_layout_choose_login_way_item,
                wayContainer, false);
        View sms_item = inflater.inflate(LayoutIds.qihoo_account_layout_choose_login_way_item,
                wayContainer, false);
        View account_item = inflater.inflate(LayoutIds.qihoo_account_layout_choose_login_way_item,
                wayContainer, false);
        View phone_item = inflater.inflate(LayoutIds.qihoo_account_layout_choose_login_way_item,
                wayContainer, false);

        // The umc row is visible only for one of the three known umc_login_way values. Otherwise
        // it is still added below for some views but stays GONE, so it takes no space.
        if ("ct_login".equals(args.getString("qihoo_account_umc_login_way"))
                || "cm_login".equals(args.getString("qihoo_account_umc_login_way"))
                || "cu_login".equals(args.getString("qihoo_account_umc_login_way"))) {
            umc_item.setVisibility(View.VISIBLE);
        }else{
            umc_item.setVisibility(View.GONE);
        }
        // Each flag defaults to false when the Bundle lacks it.
        boolean is_use_standard_ui_login = args.getBoolean("qihoo_is_use_standard_ui_login",false);
        boolean is_only_phone_login = args.getBoolean("qihoo_account_is_only_phone_login",false);
        // Only-phone mode hides the account and phone password rows through visibility rather than
        // leaving them out, so they may still be added as GONE children.
        if(is_only_phone_login){
            account_item.setVisibility(View.GONE);
            phone_item.setVisibility(View.GONE);
        }else{
            account_item.setVisibility(View.VISIBLE);
            phone_item.setVisibility(View.VISIBLE);
        }
        // These hide flags, together with the standard-UI flag, decide below whether the account
        // and phone rows are added at all.
        boolean is_hide_account_pwd_login = args.getBoolean("qihoo_is_hide_account_pwd_login",false);
        boolean is_hide_phone_pwd_login = args.getBoolean("qihoo_is_hide_phone_pwd_login",false);
        // UMC body
        ImageView v1 = (ImageView) umc_item.findViewById(ViewIds.qihoo_accounts_login_way_icon);
        Drawable d = SkinUtils.getDrawable(page.getAppViewActivity(),
                DrawableIds.but_icon_umc);
        // mutate gives this row its own drawable state, so the tint does not change other users of
        // the same drawable resource.
        d = d.mutate();
        // A tint colour of 0 means no tint is applied and the drawable keeps its own colours; all
        // four rows use this same umc tint colour.
        if(SkinUtils.getColor(page.getAppViewActivity(),ColorRes.qihoo_accounts_umc_login_way_tint)!=0){
            d.setTintList(ColorStateList.valueOf(SkinUtils.getColor(page.getAppViewActivity(),ColorRes.qihoo_accounts_umc_login_way_tint)));
        }
        v1.setImageDrawable(d);
        TextView tv1 = (TextView) umc_item.findViewById(ViewIds.qihoo_accounts_login_way_text);
        tv1.setText(SkinUtils.getText(page.getAppViewActivity(),
                AccountStringIds.qihoo_accounts_umc_login));

        // SMS body
        ImageView v2 = (ImageView) sms_item.findViewById(ViewIds.qihoo_accounts_login_way_icon);
        Drawable d2 = SkinUtils.getDrawable(page.getAppViewActivity(),
                DrawableIds.but_icon_sms);
        d2 = d2.mutate();
        if(SkinUtils.getColor(page.getAppViewActivity(),ColorRes.qihoo_accounts_umc_login_way_tint)!=0){
            d2.setTintList(ColorStateList.valueOf(SkinUtils.getColor(page.getAppViewActivity(),ColorRes.qihoo_accounts_umc_login_way_tint)));
        }
        v2.setImageDrawable(d2);
        TextView tv2 = (TextView) sms_item.findViewById(ViewIds.qihoo_accounts_login_way_text);
        tv2.setText(SkinUtils.getText(page.getAppViewActivity(),
                AccountStringIds.qihoo_accounts_sms_verify_login_item));

        // Account body
        ImageView v3 = (ImageView) account_item.findViewById(ViewIds.qihoo_accounts_login_way_icon);
        Drawable d3 = SkinUtils.getDrawable(page.getAppViewActivity(),
                DrawableIds.but_icon_account);
        d3 = d3.mutate();
        if(SkinUtils.getColor(page.getAppViewActivity(),ColorRes.qihoo_accounts_umc_login_way_tint)!=0){
            d3.setTintList(ColorStateList.valueOf(SkinUtils.getColor(page.getAppViewActivity(),ColorRes.qihoo_accounts_umc_login_way_tint)));
        }
        v3.setImageDrawable(d3);
        TextView tv3 = (TextView) account_item.findViewById(ViewIds.qihoo_accounts_login_way_text);
        tv3.setText(SkinUtils.getText(page.getAppViewActivity(), AccountStringIds.qihoo_accounts_login_standard_hint));

        // Phone body
        ImageView v4 = (ImageView) phone_item.findViewById(ViewIds.qihoo_accounts_login_way_icon);
        Drawable d4 = SkinUtils.getDrawable(page.getAppViewActivity(),
                DrawableIds.but_icon_phone);
        d4 = d4.mutate();
        if(SkinUtils.getColor(page.getAppViewActivity(),ColorRes.qihoo_accounts_umc_login_way_tint)!=0){
            d4.setTintList(ColorStateList.valueOf(SkinUtils.getColor(page.getAppViewActivity(),ColorRes.qihoo_accounts_umc_login_way_tint)));
        }
        v4.setImageDrawable(d4);
        TextView tv4 = (TextView) phone_item.findViewById(ViewIds.qihoo_accounts_login_way_text);
        tv4.setText(SkinUtils.getText(page.getAppViewActivity(), AccountStringIds.qihoo_accounts_login_phone_title));

        umc_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loginWayListener != null) {
                    // The target view is picked from the same argument that set the row's
                    // visibility; for any other value the click does nothing.
                    if("ct_login".equals(args.getString("qihoo_account_umc_login_way"))){
                        loginWayListener.onClick("qihoo_account_umc_ct_login_view", args);
                    }else if("cm_login".equals(args.getString("qihoo_account_umc_login_way"))){
                        loginWayListener.onClick("qihoo_account_umc_cm_login_view", args);
                    }else if("cu_login".equals(args.getString("qihoo_account_umc_login_way"))){
                        loginWayListener.onClick("qihoo_account_umc_cu_login_view", args);
                    }
                }
            }
        });

        sms_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loginWayListener != null) {
                    loginWayListener.onClick("qihoo_account_sms_phone_login_view",args);
                }
            }
        });


        account_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loginWayListener != null) {
                    loginWayListener.onClick("qihoo_account_login_view",args);
                }
            }
        });

        phone_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(loginWayListener != null){
                    loginWayListener.onClick("qihoo_account_phone_pwd_login_view",args);
                }
            }
        });

        // Example: on the account login view, with the standard-UI flag on and phone password not
        // hidden, the container gets the umc, SMS and phone rows in that order. The account row is
        // never offered on its own view.
        if("qihoo_account_login_view".equals(current_view)){
            wayContainer.addView(umc_item);
            wayContainer.addView(sms_item);
            if(is_use_standard_ui_login&&!is_hide_phone_pwd_login){
                wayContainer.addView(phone_item);
            }
        }

        // All three umc views share one row set: SMS, then account unless hidden, then phone only
        // when standard UI is on and phone password is not hidden.
        if("qihoo_account_umc_cm_login_view".equals(current_view)
                || "qihoo_account_umc_ct_login_view".equals(current_view) || "qihoo_account_umc_cu_login_view".equals(current_view)){
            wayContainer.addView(sms_item);
            if(!is_hide_account_pwd_login){
                wayContainer.addView(account_item);
            }
            if(is_use_standard_ui_login&&!is_hide_phone_pwd_login){
                wayContainer.addView(phone_item);
            }
        }

        // The SMS view offers umc, then account unless hidden, then phone under the same
        // standard-UI condition.
        if("qihoo_account_sms_phone_login_view".equals(current_view)){
            wayContainer.addView(umc_item);
            if(!is_hide_account_pwd_login){
                wayContainer.addView(account_item);
            }
            if(is_use_standard_ui_login&&!is_hide_phone_pwd_login){
                wayContainer.addView(phone_item);
            }
        }

        // The phone password view never re-offers the phone row, and here the umc and SMS rows do
        // not depend on the hide flags. A current_view matching none of the four names leaves the
        // container empty.
        if("qihoo_account_phone_pwd_login_view".equals(current_view)){
            wayContainer.addView(umc_item);
            wayContainer.addView(sms_item);
            if(!is_hide_account_pwd_login){
                wayContainer.addView(account_item);
            }
        }
    }
}
