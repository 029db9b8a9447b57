/*
 * Send-code countdown with no captcha. Its update skips the base logic, stores the current time in
 * SendTimeRecord.cooldown rather than lastTime, and starts the default countdown.
 */
package com.qihoo360.accounts.ui.widget;

import android.view.View;

import accounts.ui.resources.BasePage;
import accounts.dialog.error.SendTimeRecord;
import accounts.dialog.error.SmsCodeTimer;

public class TimeStampWidget extends TimeStampBaseWidget {
	
	public TimeStampWidget(BasePage host, View container) {
		super(host, container, null);
	}
	
	@Override
	public void updateTimestamp() {
		SendTimeRecord.getInstance().cooldown = System.currentTimeMillis();
		SmsCodeTimer.startDefaultCountdown(timerView, defaultText, sendText);
	}

}
