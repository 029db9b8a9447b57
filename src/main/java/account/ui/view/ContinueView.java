/*
 * Page contract exposing the protocol-checkbox state, a continue-button callback and a prompt
 * showing notice text.
 */
package account.ui.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

/**
 * 需要显示提示的页面
 */
public interface ContinueView {

    boolean isProtocolChecked();

    void onContinueButtonClick(ActionCallback action);

    void showPrompt(String notice);
}
