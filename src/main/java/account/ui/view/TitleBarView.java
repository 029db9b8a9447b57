/*
 * Title bar contract exposing its title TextView, building its View from a LayoutInflater and
 * giving its height for a Context.
 */
package account.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * 标题栏
 */
public interface TitleBarView {

    TextView getTitleView();

    View createView(LayoutInflater inflater);

    int getTitleBarHeight(Context c);
}
