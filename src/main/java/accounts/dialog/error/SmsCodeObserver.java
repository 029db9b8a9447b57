/*
 * Reacts to change notifications on an SMS content URI. Two seconds after each change, it queries
 * the newest unread message that passes the body filters and takes the first pattern match from
 * its body. It passes that code to the SmsCodeListener and then unregisters itself. The caller
 * must register it with a ContentResolver for onChange to fire.
 */
package accounts.dialog.error;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import app.crypto.StringHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 使用 ContentObserver 读取短信里的验证码
 */
public class SmsCodeObserver extends ContentObserver {
	
	/**
	 * 验证码参数
	 */
	private final Pattern smsCodePattern = Pattern.compile("");
	private ContentResolver resolver;
	private SmsCodeListener listener;
	
	/**
	 * 处理短信接受在 2s 以内
	 */
	private Handler handler;
	
	/**
	 * Both Handlers are created here, so the constructor must run on a thread with a Looper;
	 * change callbacks and the delayed reads run on that thread.
	 */
	public SmsCodeObserver(Context context, SmsCodeListener listener){
		super(new Handler());
		this.resolver = context.getContentResolver();
		this.listener = listener;
		this.handler = new Handler();
	}

	/**
	 * Any exception from the query is swallowed, which leaves cursor null and the method doing
	 * nothing. Rows are sorted date desc, so moveToFirst lands on the newest matching message.
	 */
	private void readLatestSms() {
		Cursor cursor = null;
		try {
			long currentTime = System.currentTimeMillis();
			cursor = resolver.query(
					Uri.parse(StringHelper.getSmsUri("")), 
					new String[]{"body", "read", "date"}, 
					"( body like ? or body like ? ) and body like ? and read=? " +
					"",
					new String[]{"%[360]%", "", "", "0"}, 
					"date desc");
		} catch (Exception e) {}
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.moveToFirst()) {
				String text = cursor.getString(cursor.getColumnIndex("body"));
				Matcher matcher = smsCodePattern.matcher(text);
				if (matcher.find()) {
					String smsCode = matcher.group();
					if (smsCode != null) {
						if (listener != null) listener.fillSmsCode(smsCode);
						// After the first delivered code the observer stops listening. When no
						// message matches, it stays registered and tries again on the next change.
						resolver.unregisterContentObserver(this);
					}
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// Every notification schedules its own read 2000 ms later, so several changes in quick
		// succession lead to several queries.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				readLatestSms();
				
			}
		},  2000);
    }
	
	/**
	 * 接受验证码的回调
	 */
	public interface SmsCodeListener {
		public void fillSmsCode(String code);
	}
}
