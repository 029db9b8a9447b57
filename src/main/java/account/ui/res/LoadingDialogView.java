/*
 * Inflates the in-progress dialog layout and exposes its rotating text view as the title through
 * the TitleBarView interface.
 */
package account.ui.res;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import accounts.dialog.error.ScreenUtils;
import account.ui.view.TitleBarView;

public class LoadingDialogView implements TitleBarView {

    private View view;

    @Override
    public int getTitleBarHeight(Context context) {
        return ScreenUtils.getDialogWidth(context);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        view = inflater.inflate(LayoutIds.qihoo_accounts_dialog_doing, null, false);
        return view;
    }

    @Override
    public TextView getTitleView() {
        // Looks up the view held from createView, so createView must be called first. The lookup
        // repeats on every call.
        return (TextView) view.findViewById(ViewIds.dialog_rotate_text);
    }

}
