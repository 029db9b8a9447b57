/*
 * Listens for dialog item clicks and, when the click type equals the index given at construction,
 * unchecks that item and counts down six seconds in its text. When the countdown ends it checks
 * the item again and restores the original label.
 */
package accounts.dialog.error;

import android.os.CountDownTimer;

import account.ui.view.DialogView;

public class CountdownController implements DialogView.DialogItemListener {

	private CountDownTimer mCountDownTimer;
	private int index = -1;

	public CountdownController(int index) {
		this.index =index ;
	}

	@Override
	public void onItemClick(int type, final DialogView.DialogItem item) {
		
		if(type == index) {
			CountdownController.this.startCountDown(item);
		}
	}

	private void startCountDown(final DialogView.DialogItem item) {
		item.setChecked(false);
		final String txt = item.getText();
		final String countDownFormat = txt + "(%ss)";
		// Cancel any running countdown first, so a second click restarts from six seconds instead
		// of leaving two timers writing to the same item.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		mCountDownTimer = new CountDownTimer(6 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left, rounded down; e.g. with 4,300 ms left and a label
				// "Resend", the item reads "Resend(4s)".
				String text = String.format(countDownFormat,String.valueOf(millisUntilFinished / 1000));
				item.setText(text);
			}

			@Override
			public void onFinish() {
				item.setChecked(true);
				item.setText(txt);
			}
		};
		mCountDownTimer.start();
	}
	
}
