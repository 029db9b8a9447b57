/*
 * Builds the list of third-party login buttons for one channel type. showItems clears the layout,
 * asks the channel registry for channel names, and inflates and binds one item per name. Binding
 * looks up the login method, decides visibility from its channel result and status, sizes the icon
 * and marks the method used last. Clicks go to the listener set through setItemListener. The
 * last-used method name is read from SessionStore once, at construction.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Locale;

import com.qihoo360.accounts.ui.widget.loginmethod.LoginMethod;
import com.qihoo360.accounts.ui.widget.loginmethod.LoginMethodRegistry;
import account.ui.res.DrawableIds;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import ui.skin.SkinUtils;
import account.prefs.SessionStore;
import account.ui.view.AuthClickSource.AuthClickListener;
import login.channel.LoginChannelRegistry;
import accounts.dialog.error.ScreenUtils;
import app.support.result.ActivityResultDispatcher;
import app.support.result.ChannelInfo;
import app.support.result.ChannelStatus;
import app.support.result.ChannelResult;

public class LoginInputPanel {
	/**
	 * Loaded once in the constructor, so a later login does not change which item is marked until
	 * a new panel is built.
	 */
	private final String lastAuthName;

	private BasePage viewHost;

	private LayoutInflater inflater;

	private LinearLayout inputLayout;
	private LinearLayout titleLayout;

	private AuthClickListener listener = null;

	public LoginInputPanel(BasePage viewHost, View inflaterView) {
		lastAuthName = (String) new SessionStore(viewHost.getAppViewActivity()).load();

		this.viewHost = viewHost;
		inputLayout = (LinearLayout) inflaterView.findViewById(ViewIds.auth_login_input_layout);
		titleLayout = (LinearLayout) inflaterView.findViewById(ViewIds.auth_login_input_title_layout);
		inflater = LayoutInflater.from(viewHost.getAppViewActivity());
	}

	private void bindItem(View itemView, String loginMethodName) {
		final LoginMethod loginMethod = LoginMethodRegistry.getInstance().getLoginMethod(loginMethodName);
		Log.d("LZC", "item:" + loginMethodName);
		// An unknown name leaves the inflated item in the layout with no icon and no click
		// handler.
		if (loginMethod == null) {
			Log.d("LZC", "null item:" + loginMethodName);
			return;
		}
		// Visibility is changed only for enabled handlers; a disabled one keeps the layout's
		// default. An enabled item is hidden when it has no channel result or its status is
		// unavailable. Otherwise the item is shown, and so is the title row.
		if(loginMethod.getLoginHandler().isEnabled()){
			ChannelResult extra = ActivityResultDispatcher.getInstance(inputLayout.getContext().getApplicationContext()).getChannelResult(loginMethod.getKey());
			ChannelStatus status = ChannelInfo.getStatus(loginMethod.getKey());
			if(extra == null || !status.isAvailable()){
				Log.d("LZC", "gone item:" + loginMethodName);
				itemView.setVisibility(View.GONE);
			}else{
				itemView.setVisibility(View.VISIBLE);
				titleLayout.setVisibility(View.VISIBLE);
			}
		}
		ImageView loginIcon = (ImageView) itemView.findViewById(ViewIds.auth_login_icon);
		loginIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

		ViewGroup.LayoutParams params = loginIcon.getLayoutParams();
		// The icon is forced to a fixed 25dp square, whatever size the item layout declares.
		params.width = ScreenUtils.dpToPx(inputLayout.getContext().getApplicationContext(), 25f);
		params.height = ScreenUtils.dpToPx(inputLayout.getContext().getApplicationContext(), 25f);
		loginIcon.setLayoutParams(params);
		loginIcon.setImageDrawable(SkinUtils.getDrawable(viewHost.getAppViewActivity(), loginMethod.getButtonIcon()));
		ImageView lastAuthLoginIcon = (ImageView) itemView.findViewById(ViewIds.last_auth_login_icon);
		Log.e("xx", "showItem.getPlatformName():" + loginMethod.getKey());
		if (isLastAuth(loginMethod.getKey())) {
			lastAuthLoginIcon.setVisibility(View.VISIBLE);
			// In a Chinese default locale the layout's own marker drawable stays. In any other
			// locale it is replaced with icon_last_auth_login.
			if (!"zh".equals(Locale.getDefault().getLanguage())) {
				lastAuthLoginIcon.setImageResource(DrawableIds.icon_last_auth_login);
			}
		} else
			lastAuthLoginIcon.setVisibility(View.INVISIBLE);

		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read at click time, so setItemListener may be called before or
				// after showItems.
				if(listener != null)
					listener.onAuthClick(loginMethod.getKey(), loginMethod.getLoginHandler());
			}
		});
	}

	private boolean isLastAuth(String key) {
		// A missing saved name (null) gives false, because equals(null) is false. key itself must
		// not be null.
		if (key.equals(lastAuthName))
			return true;
		return false;
	}

	public void setItemListener(AuthClickListener listener) {
		this.listener = listener;
	}

	public void showItems(String type) {
		// Earlier items are removed, but the title row's visibility is not reset here.
		inputLayout.removeAllViews();
		ArrayList<String> loginChannels = LoginChannelRegistry.getInstance().getChannels(type);
		if (loginChannels == null)
			return;
		for (String channel : loginChannels) {
			// In landscape the "qq" channel is skipped entirely.
			boolean isLandscape = viewHost.getAppViewActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			if (isLandscape && channel.equals("qq"))
				continue;
			// Inflating with the parent but attach=false gives the item proper layout params;
			// addView then attaches it before binding.
			View itemView = inflater.inflate(LayoutIds.auth_login_input_item, inputLayout, false);
			inputLayout.addView(itemView);
			bindItem(itemView, channel);
		}
	}
}
