/*
 * Login callback that reports ordinary auth errors to its LoginErrorListener with code 1006.
 */
package login.callback;

import android.content.Context;
import android.os.Bundle;

public class LoginCallback1006 extends AbstractLoginCallback {

	public LoginCallback1006(Context context, Bundle callbackOptions, LoginErrorListener listener) {
		super(context, callbackOptions, listener);
	}
	
	@Override
	protected int getErrorCode() {
		return 1006;
	}

}
