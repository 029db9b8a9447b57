/*
 * Four kinds of account page: register, login, complete info and bind mobile.
 */
package ui.page.type;

public enum PageType {
    REGISTER,
    LOGIN,
    COMPLETE_INFO,
    BIND_MOBILE
}
