/*
 * On any broadcast it is registered for, tells the shared AssetsReader instance that the language
 * changed; the intent's contents are not read.
 */
package com.qihoo360.accounts.ui.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.resources.AssetsReader;

public class LocalLanguageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AssetsReader.getInstance().notifyLanguageChanged();
    }

}
