/*
 * Wraps one EditText and the container view around it, both found in a root view by ids that
 * subclasses supply. The constructor binds them straight away. After that, a tap on any part of
 * the container focuses the field and opens the keyboard. The text getters return the field's
 * contents trimmed.
 */
package com.qihoo360.accounts.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import accounts.ui.resources.BasePage;
import ui.helper.InputFieldHelper;

public abstract class BaseInputWidget {
	protected BasePage host;
	protected View rootView;
	protected EditText inputField;
	protected View container;

	public BaseInputWidget(BasePage host, View rootView) {
		this.host = host;
		this.rootView = rootView;
		// bindViews runs inside this constructor, so a subclass override executes before that
		// subclass's own field initializers and constructor body.
		bindViews();
	}

	protected abstract int getTitleId();

	protected abstract int getLayoutId();

	protected void bindViews() {
		this.inputField = (EditText) this.rootView.findViewById(getTitleId());
		this.container = rootView.findViewById(getLayoutId());
		// The listener returns true for every event, so the container consumes the whole gesture.
		// Focus and keyboard are requested only when the gesture ends with ACTION_UP or
		// ACTION_CANCEL.
		this.container.setOnTouchListener(new View.OnTouchListener() { // 表现与EditText一致
			public boolean onTouch(View v, MotionEvent evt) {
				if (evt.getAction() == MotionEvent.ACTION_UP || evt.getAction() == MotionEvent.ACTION_CANCEL) {
					InputFieldHelper.requestFocusCompat(inputField);
					InputFieldHelper.showKeyboardWhenReady(host.getAppViewActivity(), inputField);
				}
				return true;
			}
		});
	}

	public String getText() {
		// Leading and trailing whitespace is removed, so a field holding only spaces yields "".
		return inputField.getText().toString().trim();
	}

	public String getInputValue() {
		return getText();
	}

	public void setText(String text) {
		this.inputField.setText(text);
	}
	
	public EditText getInputField() {
	    return this.inputField;
	}

	public void setContainerVisibility(int visibility) {
		this.container.setVisibility(visibility);
	}

	protected void moveCursorToEnd() {
		// Sets the selection to the full text length, which places the cursor after the last
		// character.
		this.inputField.setSelection(this.inputField.getText().toString().length());
	}

	/**
	 * 是否可见
	 */
	public boolean isVisible() {
		return container.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * 聚焦,显示键盘
	 */
	public void focusAndShowKeyboard() {
		BaseInputWidget.focusView(this.inputField);
		InputFieldHelper.showKeyboardWhenReady(this.host.getAppViewActivity(), this.inputField);
		this.moveCursorToEnd();
	}
	
	/**
	 * A null view is ignored. The view is made focusable in both modes first, because focus
	 * requests on a non-focusable view are refused.
	 */
	public static void focusView(View v) {
	    if (v != null) {
	        v.setFocusable(true);
	        v.setFocusableInTouchMode(true);
	        v.requestFocus();
	        v.requestFocusFromTouch();
	    }
	}
}
