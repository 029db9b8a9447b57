/*
 * Captcha entry field that shows a server image inside a border drawn in the theme colour. Each
 * new image clears whatever was typed. A tap on the image fires a refresh callback. The base class
 * gets this widget's view ids, and bindViews also wires a clear button and the image click.
 */
package com.qihoo360.accounts.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import account.ui.res.ColorRes;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import ui.helper.InputFieldHelper;

public class CaptchaWidget extends BaseInputWidget implements View.OnClickListener {

	private ImageView captchaImage;
	private View captchaDelete;
	private ActionCallback refreshCallback;

	public CaptchaWidget(BasePage host, View container) {
		super(host, container);
	}

	/**
	 * Copies everything except a 1-pixel edge into a new ARGB_8888 bitmap of the same size, then
	 * strokes a 2-pixel frame over the full bounds. For a 100x40 source, the copy covers (1,1) to
	 * (99,39).
	 */
	private Bitmap addBorder(Bitmap bitmap) {
		Rect frame;
		int width = bitmap.getWidth();
		int length = bitmap.getHeight();
		Bitmap outBitmap = Bitmap.createBitmap(width, length, Bitmap.Config.ARGB_8888);
		frame = new Rect(0, 0, width, length);
		Canvas canvas = new Canvas(outBitmap);
		Rect r = new Rect(0 + 1, 0 + 1, width - 1, length - 1);
		canvas.drawBitmap(bitmap, r, r, null);
		Paint paint = new Paint();
		paint.setColor(rootView.getResources().getColor(ColorRes.captcha_bound_color));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawRect(frame, paint);
		// The caller's bitmap is recycled here, so it must not be drawn or reused after
		// showCaptcha.
		bitmap.recycle();
		return outBitmap;
	}

	public void showCaptcha(Bitmap bitmap) {
		container.setVisibility(View.VISIBLE);
		Bitmap b = addBorder(bitmap);
		captchaImage.setImageBitmap(b);
		// The old answer is cleared so it is not submitted against the new image.
		inputField.setText("");
	}

	public void setRefreshCallback(ActionCallback callback) {
		refreshCallback = callback;
	}

	@Override
	protected int getTitleId() {
		return ViewIds.qihoo_accounts_captcha;
	}

	@Override
	protected int getLayoutId() {
		return ViewIds.qihoo_accounts_layout_captcha;
	}

	@Override
	protected void bindViews() {
		super.bindViews();

		// super.bindViews must run first, because bindClearButton needs inputField to be set.
		captchaDelete = rootView.findViewById(ViewIds.qihoo_accounts_captcha_del);
		InputFieldHelper.bindClearButton(host.getAppViewActivity(), this.inputField, this.captchaDelete);

		captchaImage = (ImageView) rootView.findViewById(ViewIds.qihoo_accounts_captcha_img);
		captchaImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps do nothing until setRefreshCallback has supplied a callback.
		if (refreshCallback != null) {
			refreshCallback.call();
		}
	}

}
