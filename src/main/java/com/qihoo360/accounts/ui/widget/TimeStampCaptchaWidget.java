/*
 * Send-code countdown paired with a CaptchaWidget: on each update it runs the base update, records
 * the send time in SendTimeRecord.lastTime and starts the default countdown.
 */
package com.qihoo360.accounts.ui.widget;

import android.view.View;

import accounts.ui.resources.BasePage;
import accounts.dialog.error.SendTimeRecord;
import accounts.dialog.error.SmsCodeTimer;

public class TimeStampCaptchaWidget extends TimeStampBaseWidget {
	
	public TimeStampCaptchaWidget(BasePage host, View rootView, CaptchaWidget captchaWidget) {
		super(host, rootView, captchaWidget);
	}
	
	@Override
	public void updateTimestamp() {
		// The base update runs before the timestamp is recorded.
		super.updateTimestamp();
		
		SendTimeRecord.getInstance().lastTime = System.currentTimeMillis();
		SmsCodeTimer.startDefaultCountdown(timerView, defaultText, sendText);
	}

}
