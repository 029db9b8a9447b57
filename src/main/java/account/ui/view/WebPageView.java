/*
 * Hooks for page start, page finish and title updates, plus access to the WebView.
 */
package account.ui.view;

import android.webkit.WebView;

public interface WebPageView {
    void onPageStarted();

    void onPageFinished();

    void onUpdateTitle(String title);

    WebView getWebView();
}
