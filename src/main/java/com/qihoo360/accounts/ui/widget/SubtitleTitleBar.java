/*
 * Adds a big title and a subtitle TextView, found in the page's root view, to TitleBar. Each
 * setter reads a string from a Bundle by key and falls back to a default string or to resource
 * text read through SkinUtils. The alias setters all funnel into setTitle or the three-argument
 * setSubtitle, and applyArguments and applyArgs both forward to TitleBar's checkCloseHidden. The
 * subtitle is hidden when its resolved text is empty, but the title is set even when empty.
 */
package com.qihoo360.accounts.ui.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import ui.skin.SkinUtils;

/**
 * Title bar with the page's big title and subtitle under it; each text comes from the page's
 * arguments under a key, or else from a default.
 */
public class SubtitleTitleBar extends TitleBar {
    private TextView specialTitle;
    private TextView specialSubTitle;
    private BasePage page;

    public SubtitleTitleBar(BasePage host, View rootView, Bundle params) {
        super(host, rootView, params);
        this.page = host;
        this.specialTitle = (TextView) rootView.findViewById(ViewIds.qihoo_accounts_special_title);
        this.specialSubTitle = (TextView) rootView.findViewById(ViewIds.qihoo_accounts_special_sub_title);
    }

    /**
     * Falls back to def when the bundle is null, the key is null or empty, or the stored string is
     * missing or empty; for example, a key "t" mapped to "" returns def.
     */
    private String readText(Bundle args, String key, String def) {
        String value = (args == null || TextUtils.isEmpty(key)) ? null : args.getString(key);
        return TextUtils.isEmpty(value) ? def : value;
    }

    private String text(int resId) {
        // A resource id of 0 or below gives "" with no lookup, so callers can pass 0 for no
        // default.
        return resId > 0 ? SkinUtils.getText(page.getAppViewActivity(), resId) : "";
    }

    public void setTitle(Bundle args, String key, int defRes) {
        specialTitle.setText(readText(args, key, text(defRes)));
    }

    public void setTitleFromArgs(Bundle args, String key, int defRes) {
        setTitle(args, key, defRes);
    }

    public void setTitleFromBundle(Bundle args, String key, int defRes) {
        setTitle(args, key, defRes);
    }

    public String getTitleText() {
        return specialTitle.getText().toString();
    }

    public void setSubtitle(Bundle args, String key, String def) {
        String text = readText(args, key, def);
        specialSubTitle.setText(text);
        // GONE rather than INVISIBLE, so an empty subtitle takes no room in the layout.
        specialSubTitle.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setSubtitle(Bundle args, String key, int defRes) {
        setSubtitle(args, key, text(defRes));
    }

    public void setSubTitle(Bundle args, String key, int defRes) {
        setSubtitle(args, key, defRes);
    }

    public void setSubtitleWithDefault(Bundle args, String key, int defRes) {
        setSubtitle(args, key, defRes);
    }

    public void setSubtitle(Bundle args, String key) {
        // An empty default means a missing argument hides the subtitle.
        setSubtitle(args, key, "");
    }

    public void setSubTitleFromBundle(Bundle args, String key) {
        setSubtitle(args, key);
    }

    public void setSubTitleFromArgs(Bundle args, String key) {
        setSubtitle(args, key);
    }

    public void setSubtitleFromBundle(Bundle args, String key) {
        setSubtitle(args, key);
    }

    public void applyArguments(Bundle params) {
        checkCloseHidden(params);
    }

    public void applyArgs(Bundle params) {
        checkCloseHidden(params);
    }
}
