/*
 * Shows a single passive-login page in a centred dialog window that is 90% of screen width in
 * portrait and 50% in landscape. Any jump to another page starts a separate add-account activity
 * with request code 100. That intent carries the page arguments, this activity's own extras and
 * the target page key. A result that is not a cancel is passed back to this activity's caller and
 * closes the dialog; a cancel leaves the dialog open.
 */
package com.qihoo360.accounts.ui.a;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import accounts.ui.resources.JumpDelegate;
import accounts.ui.resources.PageJumper;
import ui.helper.ActivityClassResolver;
import accounts.dialog.error.ScreenUtils;

import com.qihoo360.accounts.ui.v.QihooAccountsPassiveLoginViewFragment;
import com.qihoo360.accounts.ui.widget.CircleLayout;

public class DialogAddAccountActivity extends DefaultAccountActivity {

	@Override
	protected PageJumper createJumper() {
		// Later pages open in a new activity; a page's back result still goes to this one.
		return new JumpDelegate(this) {
			@Override
			public void jumpTo(String key, Bundle args, int requestCode) {
				// The caller's request code is dropped; jumpToAndClear2 always uses 100.
				jumpTo2(key, args, requestCode);
			}

			@Override
			public void jumpToAndClear(String key, Bundle args, boolean clear) {
				jumpToAndClear2(key, args, clear);
			}
		};
	}

	@Override
	protected FrameLayout createContentLayout() {
		CircleLayout circleLayout = new CircleLayout(this);
		int radius = ScreenUtils.dpToPx(this, 10.0F);
		// All four corners get the same 10dp radius, unlike the full panel, which rounds only some
		// corners.
		circleLayout.setCircleRect(radius, radius, radius, radius);
		return circleLayout;
	}

	/**
	 * Sizes the window after the base setup. Example: a 1080px-wide portrait screen gives a 972px
	 * window; a 2340px-wide landscape screen gives 1170px. The height wraps the content.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		final WindowManager.LayoutParams params = window.getAttributes();
		final WindowManager wm = getWindowManager();
		final DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		final int screenWidth = outMetrics.widthPixels;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			params.width = (int) (screenWidth * 0.9F);
		} else {
			params.width = (int) (screenWidth * 0.5F);
		}
		window.setAttributes(params);
		window.setGravity(Gravity.CENTER);
		// A tap outside the window finishes the dialog.
		setFinishOnTouchOutside(true);
	}

	@Override
	protected void initPages() {
		registerPageClass("qihoo_account_passive_login_view", QihooAccountsPassiveLoginViewFragment.class);
	}

	public void jumpTo2(String name, Bundle args, int requestCode) {
		jumpToAndClear2(name, args, false);
	}

	/**
	 * The clear flag is ignored. The target activity class depends on the page's full-page
	 * argument, and a null args bundle counts as false.
	 */
	public void jumpToAndClear2(final String name, final Bundle args, boolean clear) {
		Intent intent = new Intent(this, ActivityClassResolver.getSsoAddAccountActivity(args != null && args.getBoolean("qihoo_account_is_full_page")));
		if (args != null) {
			intent.putExtras(args);
		}

		// This activity's extras are copied after args, so a shared key takes the launch value.
		// Any exception while copying is swallowed so that the launch still happens.
		try {
			intent.putExtras(getIntent().getExtras());
		} catch (Exception e) {
			// PASS NO EXCEPTION
		}

		// Set last, so the page key overrides any first-page value copied from args or extras.
		intent.putExtra("qihoo_account_first_page", name);
		startActivityForResult(intent, 100);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Turns off the default close transition on every finish path.
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Fades the window out when it closes through the base class's finishing path.
	 */
	@Override
	protected void onFinishing() {
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 100:
				// A cancel from the child keeps the dialog open so the user can try again; any
				// other code closes this activity as well.
				if (resultCode != Activity.RESULT_CANCELED) {
					setResult(resultCode, data);
					finish();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
