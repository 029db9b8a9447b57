/*
 * Hosts the account pages in a panel that sits below a tappable top spacer, wrapped in a
 * swipe-back container and laid over a translucent backdrop. setupContent builds that view tree
 * and plays the enter animations; initPages maps page keys to fragment classes. onPageShown and
 * onPageHidden switch touch on the content layout and the touchEnabled flag together, and that
 * flag decides whether the back key is handled. setResultAndFinish plays the exit animations first
 * and delivers the result only when the content animation ends, with the exiting flag making
 * repeat calls do nothing.
 */
package com.qihoo360.accounts.ui.a;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import account.ui.res.AnimRes;
import account.ui.res.ColorRes;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import account.sdk.core.ui.page.tools.InteractionHandler;
import accounts.dialog.error.ScreenUtils;

import com.qihoo360.accounts.ui.v.BindMobileFragment;
import com.qihoo360.accounts.ui.v.CaptchaVerifyViewFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoEmailViewFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoEnterViewFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoViewFragment;
import com.qihoo360.accounts.ui.v.CountrySelectFragment;
import com.qihoo360.accounts.ui.v.EmailRegisterFragment;
import com.qihoo360.accounts.ui.v.FindPwdViewFragment;
import com.qihoo360.accounts.ui.v.FindPwdViewOtherFragment;
import com.qihoo360.accounts.ui.v.MobileRegisterFragment;
import com.qihoo360.accounts.ui.v.ModifyPwdEmailViewFragment;
import com.qihoo360.accounts.ui.v.ModifyPwdEnterViewFragment;
import com.qihoo360.accounts.ui.v.ModifyPwdViewFragment;
import com.qihoo360.accounts.ui.v.MultiBindViewFragment;
import com.qihoo360.accounts.ui.v.PhonePasswordLoginViewFragment;
import com.qihoo360.accounts.ui.v.QihooAccountLoginViewFragment;
import com.qihoo360.accounts.ui.v.RegisterEmailActiveViewFragment;
import com.qihoo360.accounts.ui.v.SecWaysFragment;
import com.qihoo360.accounts.ui.v.SmsPhoneVerifyViewFragment;
import com.qihoo360.accounts.ui.v.SmsPhoneViewFragment;
import com.qihoo360.accounts.ui.v.SmsVerifyViewFragment;
import com.qihoo360.accounts.ui.v.VerifySecWayEmailFragment;
import com.qihoo360.accounts.ui.v.WebViewFragment;
import com.qihoo360.accounts.ui.widget.CircleLayout;
import com.qihoo360.accounts.ui.widget.SwipeBackLayout;

public class AddAccountActivity extends DefaultAccountActivity implements SwipeBackLayout.OnSwipeBackListener {
	
	/**
	 * Created in setupContent, so it stays null until then; onPageSwitched checks for null for
	 * that reason.
	 */
	private SwipeBackLayout swipeBackLayout;
	/**
	 * Backdrop behind the panel; it fades in with the enter animation and fades out with the exit
	 * animation.
	 */
	private View translucentView;
	
	/**
	 * Set by the first setResultAndFinish call; any later call returns at once, so the exit
	 * animation and finish run once.
	 */
	private boolean exiting = false;
	/**
	 * Tracks whether the current page accepts touch; it is false while a page is hidden, and then
	 * back presses are dropped.
	 */
	private boolean touchEnabled = true;

	/**
	 * Builds the content view; it must run before getContentLayout is animated or wrapped, because
	 * the panel and spacer hang off the root linear layout inflated here.
	 */
	@Override
	protected void setupContent() {
        setContentView(LayoutIds.add_account_layout);

        translucentView = findViewById(ViewIds.qihoo_accounts_translucent_view);
        
        final WindowManager wm = getWindowManager();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Full display height in pixels, used only to size the top spacer.
        final int screenHeight = outMetrics.heightPixels;

        int reservedHeight = ScreenUtils.dpToPx(this, 580.0F);
        // The spacer takes the smaller of two heights: what is left after reserving 580dp, or 10%
        // of the screen. Example: a 2400px screen at density 3 reserves 1740px, leaves 660px, and
        // 10% is 240px, so the spacer is 240px.
        final int topMargin = (int) Math.min(screenHeight - reservedHeight, screenHeight * 0.10F);

        LinearLayout rootView = (LinearLayout) findViewById(ViewIds.qihoo_accounts_linear_layout_content);
        // Empty spacer added first, so it sits above the panel; taps on it count as outside
        // clicks.
        View marginView = new View(this);
        rootView.addView(marginView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topMargin));
        marginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An outside tap only reports user interaction; it does not close the activity.
				onOutsideClick();
			}
		});

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        
        // The content layout is placed inside the swipe container, so swipe movement reaches
        // onSwipeScroll.
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setOnSwipeBackListener(this);
        swipeBackLayout.addView(getContentLayout(), params);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Added after the spacer and filling the rest of the root, so the panel takes whatever
        // height the spacer leaves.
        rootView.addView(swipeBackLayout, layoutParams);        

		// The panel and the backdrop animate in together, using the same resources whose reverse
		// versions setResultAndFinish plays on exit.
		Animation enterAnimation = AnimationUtils.loadAnimation(this, AnimRes.dialog_enter);
		getContentLayout().startAnimation(enterAnimation);
		Animation alphaAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		translucentView.startAnimation(alphaAnimation);
	}

	/**
	 * Returns the panel's rounded container; the first two radius arguments are 10dp and the last
	 * two are 0, so only part of its corners are rounded.
	 */
	@Override
	protected FrameLayout createContentLayout() {
		CircleLayout circleLayout = new CircleLayout(this);
		int radius = ScreenUtils.dpToPx(this, 10.0F);
		circleLayout.setCircleRect(radius, radius, 0, 0);
		return circleLayout;
	}

	/**
	 * Sets up the window from launch extras after the base class has run; the extras field is read
	 * only once super.onCreate has returned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extras bundle or a missing flag means the status bar stays visible.
		boolean hideStatusBar = extras != null && extras.getBoolean("qihoo_account_is_hide_status_bar", false);
		if (hideStatusBar) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			// On API 21 and later, the status bar is drawn by the window and given the backdrop's
			// semi-transparent black colour instead of being translucent.
			if (Build.VERSION.SDK_INT >= 21) {
				final Window window = getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(ColorRes.qihoo_accounts_alpha_black_bg));
			}
		}
        // Portrait is locked on every API level except 26, where no orientation is requested.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
	}
	
	/**
	 * Clears any partial swipe when a new page is switched in; the null check covers calls made
	 * before setupContent has created the layout.
	 */
	@Override
	protected void onPageSwitched() {
		super.onPageSwitched();
		if (swipeBackLayout != null) {
			swipeBackLayout.reset();
		}
	}
	
	/**
	 * Each key is the name that page jumps use to look up a fragment class; registering a key
	 * again depends on registerPageClass.
	 */
	@Override
	protected void initPages() {
		registerPageClass("qihoo_account_login_view", QihooAccountLoginViewFragment.class);
		registerPageClass("qihoo_account_phone_pwd_login_view", PhonePasswordLoginViewFragment.class);
		registerPageClass("qihoo_account_sms_phone_login_view", SmsPhoneViewFragment.class);
		registerPageClass("qihoo_account_sms_captcha_verify_view", CaptchaVerifyViewFragment.class);
		registerPageClass("qihoo_account_sms_verify_view", SmsVerifyViewFragment.class);
		registerPageClass("qihoo_account_web_view", WebViewFragment.class);
		registerPageClass("qihoo_account_select_country", CountrySelectFragment.class);
		registerPageClass("qihoo_account_find_pwd", FindPwdViewFragment.class);
		registerPageClass("qihoo_account_find_pwd_other", FindPwdViewOtherFragment.class);
		registerPageClass("qihoo_account_complete_user_info", CompleteUserInfoViewFragment.class);
		registerPageClass("qihoo_account_complete_user_enter_info", CompleteUserInfoEnterViewFragment.class);
		registerPageClass("qihoo_account_complete_user_email_info", CompleteUserInfoEmailViewFragment.class);
		registerPageClass("qihoo_account_sec_ways", SecWaysFragment.class);
		registerPageClass("qihoo_account_verify_sec_way_email", VerifySecWayEmailFragment.class);
		registerPageClass("qihoo_account_bind_mobile", BindMobileFragment.class);
		registerPageClass("qihoo_account_register_email_active", RegisterEmailActiveViewFragment.class);
		registerPageClass("qihoo_account_mobile_register", MobileRegisterFragment.class);
		registerPageClass("qihoo_account_email_register", EmailRegisterFragment.class);
		registerPageClass("qihoo_account_modify_password_view", ModifyPwdViewFragment.class);
		registerPageClass("qihoo_account_modify_password_email_view", ModifyPwdEmailViewFragment.class);
		registerPageClass("qihoo_account_modify_password_enter_view", ModifyPwdEnterViewFragment.class);
		registerPageClass("qihoo_account_multi_bind_view", MultiBindViewFragment.class);
		registerPageClass("qihoo_account_sms_phone_verify_view", SmsPhoneVerifyViewFragment.class);
		// Quick login pages are optional and only registered when their classes are present.
		try {
			//noinspection unchecked
			registerPageClass("qihoo_account_umc_cm_login_view", (Class) Class.forName("com.qihoo.socialize.quick.login.CMLoginFragment"));
		} catch (ClassNotFoundException e) {
			// A missing quick-login class only prints a trace and skips that key; each lookup has
			// its own try, so one absent class does not block the other two.
			e.printStackTrace();
		}
		try {
			//noinspection unchecked
			registerPageClass("qihoo_account_umc_ct_login_view", (Class) Class.forName("com.qihoo.socialize.quick.ct.CTLoginFragment"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {
			//noinspection unchecked
			registerPageClass("qihoo_account_umc_cu_login_view", (Class) Class.forName("com.qihoo.socialize.quick.cu.CULoginFragment"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Touch is turned back on in the layout and in the back-key flag together, so the two cannot
	 * disagree.
	 */
	@Override
	protected void onPageShown() {
		super.onPageShown();
		((CircleLayout)getContentLayout()).setEnableTouch(true);
		touchEnabled = true;
	}

	/**
	 * While a page is hidden, the panel ignores touch and the back key is dropped.
	 */
	@Override
	protected void onPageHidden() {
		super.onPageHidden();
		((CircleLayout)getContentLayout()).setEnableTouch(false);
		touchEnabled = false;
	}

	/**
	 * Back goes to the base handler only while touch is enabled; otherwise the press is swallowed.
	 */
	@Override
	public void onBackPressed() {
		if (touchEnabled) {
			super.onBackPressed();
		}
	}

	@Override
	public void onOutsideClick() {
		InteractionHandler.onUserInteraction(this);
	}

	/**
	 * Every swipe step reports user interaction; fraction and offset are not used.
	 */
	@Override
	public void onSwipeScroll(float fraction, float offset) {
		InteractionHandler.onUserInteraction(this);
	}

	/**
	 * Starts the exit and defers setResult and finish to the end of the content animation; the
	 * result code and data are kept for that callback.
	 */
	@Override
	public void setResultAndFinish(final int resultCode, final Intent data) {
		if (exiting) {
			return;
		}
		exiting = true;

		Animation exitAnimation = AnimationUtils.loadAnimation(this, AnimRes.dialog_exit);
		// fillAfter keeps both views in their end state until finish runs, so they do not jump
		// back for a frame.
		exitAnimation.setFillAfter(true);
		Animation alphaAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		alphaAnimation.setFillAfter(true);
		getContentLayout().startAnimation(exitAnimation);
		translucentView.startAnimation(alphaAnimation);

		// The listener is attached right after start; it still fires on end because the animation
		// advances only on later frames.
		exitAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setResult(resultCode, data);
				finish();
				// Turns off the system close transition, because the custom exit animation has
				// already played.
				overridePendingTransition(0, 0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}
}
