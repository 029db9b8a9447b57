/*
 * Serializable callbacks for page outcomes, taking either codes with string data or the activity
 * and a TokenInfo, each returning a boolean.
 */
package accounts.ui.resources;

import app.model.TokenInfo;

import java.io.Serializable;

public abstract interface PageResultHandler extends Serializable {
	public abstract boolean onResultCode(int requestCode, int resultCode,
			String data);

	public abstract boolean onPageResult(BaseAccountActivity account, TokenInfo arg);

	public abstract boolean onResultCancel(int requestCode, int resultCode,
			String data);

	public abstract boolean onPageCancel(BaseAccountActivity account, TokenInfo arg);
}
