/*
 * Login callback that reports ordinary auth errors to its LoginErrorListener with code 1004.
 */
package login.callback;

import android.content.Context;
import android.os.Bundle;

public class LoginCallback1004 extends AbstractLoginCallback {

	public LoginCallback1004(Context context, Bundle callbackOptions, LoginErrorListener listener) {
		super(context, callbackOptions, listener);
	}
	
	@Override
	protected int getErrorCode() {
		return 1004;
	}

}
