package com.qihoo360.accounts.ui.base.p;

/**
 * The passive login dialog's sign-in: its main method and the other methods it lists sign in
 * through their platform's SDK, or open their own page.
 */
public class PassiveAuthLoginPresenter extends AbsAuthLoginPresenter {
}
