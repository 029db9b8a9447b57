/*
 * Works out a dialog width from the screen's orientation and width, and converts dp values to
 * pixels.
 */
package accounts.dialog.error;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ScreenUtils {

	public static int getDialogWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Portrait uses 80% of the width and any other orientation uses 50%; a 1080-pixel-wide
		// screen gives 864 or 540.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? (int) (dm.widthPixels * 0.8) : (int) (dm.widthPixels * 0.5);
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.625 gives
		// 26.25 + 0.5, which truncates to 26.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
