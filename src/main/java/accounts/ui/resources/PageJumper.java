/*
 * Navigation contract handed to each page and presenter, mirroring the activity's jumpTo,
 * jumpToAndClear and handleBackResult.
 */
package accounts.ui.resources;

import android.content.Intent;
import android.os.Bundle;

public interface PageJumper {
	void jumpTo(String key, Bundle args, int requestCode);

	void jumpToAndClear(String key, Bundle args, boolean clearHistory);

	void handleBackResult(int resultCode, Intent data);
}
