/*
 * Adds behaviour to login input fields: a callback at a fixed text length, an Enter key that moves
 * to the next input, a keyboard shown once the main queue is idle, and a clear button that follows
 * text and focus. Several focus listeners can share one EditText because addFocusListener gathers
 * them into a FocusListenerSet, and bindClearButton relies on this. Each Enter listener holds the
 * full inputs array and checks visibility and height only when Enter is pressed.
 */
package ui.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.qihoo360.accounts.ui.widget.BaseInputWidget;

public class InputFieldHelper {

    public static interface ActionCallback {
        void onAction();
    }

    /**
     * 输入框文字达到固定长度时的回调
     * @param length
     * @param callback
     * @param input
     */
    public static void onTextLengthReached(final int length, final ActionCallback callback, final BaseInputWidget input) {
        input.getInputField().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires on every edit that leaves exactly length characters. With length 6, typing
                // the sixth character fires it, and deleting back from seven characters to six
                // fires it again.
                if (editable.length() == length) {
                    callback.onAction();
                }
            }
        });
    }

    /**
     * 为输入框的回车事件绑定自定义事件.
     * 如果没有找到下一个可以获取焦点的输入框，则执行 actionCallback 回调；反之则将焦点移动到下一个 input 以显示键盘.
     */
    private static void chainEnterKey(final Activity activity, final ActionCallback actionCallback, final int index, final BaseInputWidget ...inputs) {
        // The recursion walks index from 0 to inputs.length - 1 and installs one key listener per
        // input; an empty array binds nothing.
        if (index < inputs.length && inputs.length > 0) {
            final BaseInputWidget input = inputs[index];

            input.getInputField().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            boolean recurrenceActionCallback = true;
                            for (int i = index + 1; i < inputs.length && recurrenceActionCallback; i++) {
                                BaseInputWidget nextInput = inputs[i];
                                // A positive measured height means the input has been laid out.
                                // The first visible, laid-out input after this one takes focus,
                                // and the search stops there.
                                if (nextInput.isVisible() && nextInput.getInputField().getMeasuredHeight() > 0) {
                                    recurrenceActionCallback = false;
                                    nextInput.focusAndShowKeyboard();
                                }
                            }

                            // No later input qualified, so this is the last field: hide the
                            // keyboard and run the callback, which may be null.
                            if (recurrenceActionCallback) {
                                KeyboardUtils.hideKeyboard(activity);
                                if (actionCallback != null) {
                                    actionCallback.onAction();
                                }
                            }
                            return true;

                        } else {
                            // The Enter key-up is consumed too, so the field's default Enter
                            // handling never runs for either half of the press.
                            return true;
                        }
                    }

                    return false;
                }
            });

            chainEnterKey(activity, actionCallback, index + 1, inputs);
        }
    }

    /**
     * 为输入框的回车事件绑定自定义事件.
     * 如果没有找到下一个可以获取焦点的输入框，则执行 actionCallback 回调；反之则将焦点移动到下一个 input 以显示键盘.
     */
    public static void bindEnterKeyChain(Activity activity, ActionCallback actionCallback, BaseInputWidget ...inputs) {
        chainEnterKey(activity, actionCallback, 0, inputs);
    }

    /**
     * 获取焦点并显示键盘.
     */
    public static void showKeyboardWhenReady(final Context context, final EditText input) {
        // 获取输入框焦点
        requestFocusCompat(input);

        // 显示键盘
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The idle handler runs when the main queue has no pending messages, after the focus
            // request above. It returns false, so it runs only once. Off the main thread, focus is
            // requested but the keyboard is not shown.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    InputMethodManager imm = (InputMethodManager)context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                    return false;
                }
            });
        }
    }

    /**
     * 绑定清除按钮事件（和焦点事件）.
     * 注意：clearIcon 的初始状态应该是隐藏的
     */
    public static void bindClearButton(final Context context, final EditText input, final View clearIcon) {
        clearIcon.setVisibility(View.GONE);

        addFocusListener(input, new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // The icon shows only while the field is focused and non-empty; losing focus hides
                // it even when text is present.
                if (focused && !TextUtils.isEmpty(input.getText().toString())) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });

        // This also installs the text watcher, which shows the icon whenever the text is
        // non-empty, whether or not the field has focus.
        bindClearButtonWithCallback(context, input, clearIcon, null);

    }

    /**
     * 绑定清除按钮事件.
     */
    public static void bindClearButtonWithCallback(final Context context, final EditText input, final View clearIcon, final ActionCallback callback) {
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });

        clearIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The callback runs before the text is cleared, so it can still read the old
                // value. setText(null) then triggers afterTextChanged, which hides the icon.
                if (callback != null) {
                    callback.onAction();
                }
                input.setText(null);
                requestFocusCompat(input);
                KeyboardUtils.hideKeyboard(context, input);
            }
        });
    }

    public static void requestFocusCompat(View view) {
        if (view != null) {
            // Making the view focusable in touch mode lets requestFocus succeed while the device
            // is in touch mode. A null view is ignored.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.requestFocusFromTouch();
        }
    }

    public static void moveCursorToEnd(EditText editText) {
        if (editText != null && !TextUtils.isEmpty(editText.getText().toString())) {
            // Places the cursor after the last character, for example at index 3 for "abc". Empty
            // or null fields are left alone.
            editText.setSelection(editText.getText().toString().length());
        }
    }

    /**
     * 给输入框的 focus 事件添加一个额外的监听器.
     */
    public static void addFocusListener(EditText editText, View.OnFocusChangeListener listener) {
        FocusListenerSet focusListenerSet = null;
        View.OnFocusChangeListener originListener = editText.getOnFocusChangeListener();
        // An existing FocusListenerSet is extended. Any other listener already set is replaced by
        // a new set and is no longer called.
        if (originListener != null && originListener instanceof FocusListenerSet) {
            focusListenerSet = (FocusListenerSet) originListener;
            focusListenerSet.addListener(listener);
        } else {
            focusListenerSet = new FocusListenerSet();
            focusListenerSet.addListener(listener);
            editText.setOnFocusChangeListener(focusListenerSet);
        }
    }

}
