package com.qihoo360.accounts.ui.base.p;

/**
 * Sign-in through a third party (the social-login row of the sign-in pages): the clicked
 * platform's SDK signs in, or the method's own page opens; the account it returns goes through
 * the usual login steps, which complete the user's info where it is missing.
 */
public class AuthLoginByAutoCompleteInfoPresenter extends AbsAuthLoginPresenter {
}
