/*
 * Shows a page's agreement line, parsing its text as HTML through a LinkTagHandler. Each link
 * click reaches onLinkClick by position, which opens the URL at that position in protocolUrls in
 * the page's web view, titled with the link text.
 */
package com.qihoo360.accounts.ui.widget;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import account.ui.res.ColorRes;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import accounts.dialog.error.BrowserUtils;
import accounts.dialog.error.LinkTagHandler;
import ui.skin.SkinUtils;

public class ProtocolView implements LinkTagHandler.OnLinkClickListener {

    private BasePage page;

    private View rootView;

    /**
     * Holds two default URLs unless the constructor receives a non-empty array, which then
     * replaces it, possibly with a different length.
     */
    private String[] protocolUrls = new String[2];

    private TextView checkBox;

    private TextView contentText;

    public ProtocolView(BasePage page, View rootView, String... protocolUrls) {
        this(page, "", rootView, protocolUrls);
    }

    public ProtocolView(BasePage page, String info, View rootView, String... protocolUrls) {
        this.protocolUrls[0] = "https://accounts.example/reg/protocol";
        this.protocolUrls[1] = "https://accounts.example/reg/privacy";
        this.page = page;
        this.rootView = rootView;
        // Empty entries are filled with the defaults in place, so the caller's own array changes
        // too.
        if (protocolUrls != null && protocolUrls.length > 0 && TextUtils.isEmpty(protocolUrls[0])) {
            protocolUrls[0] = this.protocolUrls[0];
        }
        if (protocolUrls != null && protocolUrls.length > 1 && TextUtils.isEmpty(protocolUrls[1])) {
            protocolUrls[1] = this.protocolUrls[1];
        }

        if (protocolUrls != null && protocolUrls.length > 0) {
            this.protocolUrls = protocolUrls;
        }

        checkBox = (TextView) this.rootView.findViewById(ViewIds.protocol_checkbox);
        contentText = (TextView) this.rootView.findViewById(ViewIds.protocol_content);

        if (!TextUtils.isEmpty(info)) {
            contentText.setText(info);
        }

        LinkTagHandler htmlHandler = new LinkTagHandler();
        htmlHandler.setOnLinkClickListener(this);

        int protocolLinkColor = SkinUtils.getColor(this.page.getAppViewActivity(), ColorRes.qihoo_accounts_protocol_color);
        htmlHandler.setLinkColor(protocolLinkColor);

        // Parses whatever text the view now holds, either the info string or the layout's own
        // text, so markup in either becomes coloured clickable links.
        contentText.setText(Html.fromHtml(contentText.getText().toString(), null, htmlHandler));
        contentText.setMovementMethod(new LinkMovementMethod());
        // Highlight colour 0 is fully transparent, so a tapped link shows no selection background.
        contentText.setHighlightColor(0);
    }

    @Override
    public void onLinkClick(View widget, int pos, String link) {

        // Positions past the array end are ignored, for example a second link when the caller
        // passed one URL.
        if (pos < protocolUrls.length) {

            if (link.startsWith("\"") && link.endsWith("\"") || link.startsWith("“") && link.endsWith("”")) {
                // Guards against a lone quote character, which both starts and ends the text; for
                // example, the text “Terms” becomes Terms.
                if (link.length() >= 2) {
                    link = link.substring(1, link.length() - 1);
                }
            }

            Bundle arg = BrowserUtils.buildWebBundle(link, protocolUrls[pos]);
            page.showView("qihoo_account_web_view", arg);
        }
    }

    public boolean isProtocolChecked() {
        // checkBox is declared as a TextView; if the layout supplies a view that is not a
        // CheckBox, the agreement counts as accepted.
        if (checkBox instanceof CheckBox) {
            return ((CheckBox) checkBox).isChecked();
        }
        return true;
    }

}
