/*
 * Static helpers for the SMS verification flow: registering and unregistering a SmsCodeObserver on
 * a content URI, and running a countdown on a send button. A single static timer is shared. A new
 * countdown cancels the previous one, and cancelTimer ends the current one early and runs its
 * finish step.
 */
package accounts.dialog.error;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import app.crypto.StringHelper;

/**
 * 短信验证码倒计时器
 */
public class SmsCodeTimer {

    public static final String TAG = "y";

    private static CountDownTimer mCountDownTimer = null;

    /**
     * 注册监听器
     */
    public static SmsCodeObserver registerSmsObserver(Context context, SmsCodeObserver.SmsCodeListener listener) {
        try {
            SmsCodeObserver smsCodeObserver = new SmsCodeObserver(context, listener);
            // Registers for descendant URIs too (the second argument is true); any failure is
            // logged and null is returned, which unregisterSmsObserver accepts.
            context.getContentResolver().registerContentObserver(Uri.parse(StringHelper.decodeString("dmRKe0FbcmpjLEZYSEEyeGNvbnRlbnQ6Ly9zbXMvdEU0Xm9LczlBWTNWeXEjaQ==")), true, smsCodeObserver);
            return smsCodeObserver;
        } catch (Exception e) {
            Log.d(TAG, "get ContentResolver failed");
        }
        return null;
    }

    /**
     * 取消计时器
     */
    public static void cancelTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            // onFinish is called directly because cancel stops the timer without it, so the view
            // is re-enabled and its text restored at once.
            mCountDownTimer.onFinish();
            mCountDownTimer = null;
        }
    }

    public static void unregisterSmsObserver(Context context,
                                             SmsCodeObserver smsObserver) {
        if (smsObserver != null) {
            context.getContentResolver().unregisterContentObserver(smsObserver);
        }
    }

    /**
     * TextView发送短信验证码倒计时间
     */
    public static void startCountdown(final TextView sendTextView,
                                      long time, final String format, final String recoveryText) {
        sendTextView.setClickable(false);
        sendTextView.setEnabled(false);
        // The old timer is only cancelled, not finished, so its view keeps its disabled state and
        // countdown text if it is a different view.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // format takes one %s for whole seconds left; e.g. 59,600 ms gives "59".
                sendTextView.setText(String.format(format,
                        String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                sendTextView.setClickable(true);
                sendTextView.setEnabled(true);
                sendTextView.setText(recoveryText);
            }
        };
        mCountDownTimer.start();
    }

    /**
     * 短信验证码倒计时间2分钟
     */
    public static void startDefaultCountdown(final TextView sendTextView,
                                             final String format, final String recoveryText) {
        // Two minutes: 2 × 60 × 1000 = 120,000 ms.
        startCountdown(sendTextView, 2 * 60 * 1000, format, recoveryText);
    }

}
