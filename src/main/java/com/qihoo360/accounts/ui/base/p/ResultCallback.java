/*
 * Serializable callback receiving the activity and resulting TokenInfo, so it can travel in a
 * Bundle.
 */
package com.qihoo360.accounts.ui.base.p;

import java.io.Serializable;

import app.model.TokenInfo;
import accounts.ui.resources.BaseAccountActivity;

public interface ResultCallback extends Serializable {
    public void onResult(BaseAccountActivity activity, TokenInfo info);
}
