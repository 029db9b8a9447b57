/*
 * A Dialog that dismisses itself after a delay and then notifies its own listener. The countdown
 * starts in setContentView, not in show, so setTimeout must be called before setContentView to
 * take effect. dismiss cancels any pending countdown.
 */
package ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

public class TimeoutDialog extends Dialog {

    /**
     * Defaults to 30 s. A value of zero or less disables the countdown, and a touch outside the
     * dialog then cancels it instead.
     */
    private int timeoutMillis = 30000;
    private OnDismissListener dismissListener = null;
    private final Handler handler = new Handler();

    public TimeoutDialog(final Context context, int theme) {
        super(context, theme);
        dismissRunnable = new Runnable () {
            @Override
            public void run() {
                boolean hasActivity = context instanceof Activity;
                // 以 Activity 为上下文时，需先判断该 Activity 是否仍然有效
                if ((hasActivity ? (!((Activity) context).isFinishing()) : true)) {
                    if (isShowing()) {
                        dismiss();
                    }
                }
                // This listener is called only from the timeout path, not when the dialog is
                // dismissed in other ways.
                if (dismissListener != null) {
                    dismissListener.onDismiss(TimeoutDialog.this);
                }
            }
        };
    }
    private final Runnable dismissRunnable;

    public void cancelAutoDismiss() {
        handler.removeCallbacks(dismissRunnable);
    }

    public void setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        super.dismiss();
    }

    @Override
    public void setContentView(View view){
        super.setContentView(view);

        if(timeoutMillis > 0){
            handler.postDelayed(dismissRunnable, timeoutMillis);
        }else{
            setCanceledOnTouchOutside(true);
        }
    }

    public interface OnDismissListener {
        public void onDismiss(Dialog dialog);
    }
}
