/*
 * Hosts three pages without a dialog body of its own. Every jump starts an add-account activity
 * with request code 100, carrying the page arguments, this activity's extras and the target page
 * key. Whatever that child returns, including a cancel, is passed straight back, and this activity
 * then finishes.
 */
package com.qihoo360.accounts.ui.a;

import android.content.Intent;
import android.os.Bundle;

import accounts.ui.resources.JumpDelegate;
import accounts.ui.resources.PageJumper;
import ui.helper.ActivityClassResolver;

import com.qihoo360.accounts.ui.v.AuthBindViewFragment;
import com.qihoo360.accounts.ui.v.DirectAuthLoginViewFragment;
import com.qihoo360.accounts.ui.v.FlowBindMobileEmptyViewFragment;

public class EmptyViewDialogAddAccountActivity extends DefaultAccountActivity {

	@Override
	protected PageJumper createJumper() {
		// Later pages open in a new activity; a page's back result still goes to this one.
		return new JumpDelegate(this) {
			@Override
			public void jumpTo(String key, Bundle args, int requestCode) {
				// The request code is dropped; every launch uses 100.
				jumpTo2(key, args, requestCode);
			}

			@Override
			public void jumpToAndClear(String key, Bundle args, boolean clear) {
				jumpToAndClear2(key, args, clear);
			}
		};
	}

	@Override
	protected void initPages() {
		registerPageClass("qihoo_account_direct_oauth_login", DirectAuthLoginViewFragment.class);
		registerPageClass("qihoo_account_flow_bind_mobile_empty", FlowBindMobileEmptyViewFragment.class);
		registerPageClass("qihoo_account_auth_bind", AuthBindViewFragment.class);
	}

	public void jumpTo2(String name, Bundle args, int requestCode) {
		jumpToAndClear2(name, args, false);
	}

	public void jumpToAndClear2(final String name, final Bundle args, boolean clear) {
		// The clear flag is ignored. The full-page argument selects the target class, and a
		// missing args bundle counts as not full page.
		Intent intent = new Intent(this, ActivityClassResolver.getAddAccountActivity(args != null && args.getBoolean("qihoo_account_is_full_page")));
		if (args != null) {
			intent.putExtras(args);
		}

		// Launch extras override page arguments that share a key. A failure while copying them is
		// swallowed so that the launch still happens.
		try {
			intent.putExtras(getIntent().getExtras());
		} catch (Exception e) {
			// PASS NO EXCEPTION
		}

		// Written last, so this page key takes precedence over any copied first-page value.
		intent.putExtra("qihoo_account_first_page", name);
		startActivityForResult(intent, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 100:
				// Unlike the dialog host, this forwards cancels too, so this activity never stays
				// behind its child.
				setResult(resultCode, data);
				finish();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
