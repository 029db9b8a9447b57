package accounts.ui.resources;

import android.content.Intent;
import android.os.Bundle;

public interface PageJumper {
	void jumpTo2(String key, Bundle args, int requestCode);

	void jumpToAndClear2(String key, Bundle args, boolean clearHistory);

	void handleBackResult(int resultCode, Intent data);
}
