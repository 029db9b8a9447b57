package com.qihoo360.accounts.ui.base.p;

/** An action a page hands to its presenter, or a presenter to its page: a click, a submit, a tap. */
public interface ActionCallback {
    void call();
}
