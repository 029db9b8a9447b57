/*
 * One tappable row with an icon, a title and a subtitle. The constructor inflates it, the caller
 * adds getView() to a parent, and bind fills it and sets the click callback.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import ui.skin.SkinUtils;

public class SecWayView {

    private View view;

    private TextView subtitleText;

    private TextView titleText;

    private ImageView iconView;

    public SecWayView(Context context, ViewGroup contaier) {
        inflateView(context, contaier);
    }

    private void inflateView(Context context, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot false the container is used only for layout params, so the row is not
        // added to it here.
        view = inflater.inflate(LayoutIds.sec_way_view, container, false);

        iconView = (ImageView) view.findViewById(ViewIds.qihoo_accounts_sec_way_label);
        titleText = (TextView) view.findViewById(ViewIds.qihoo_accounts_sec_way_title);
        subtitleText = (TextView) view.findViewById(ViewIds.qihoo_accounts_sec_way_subtitle);
    }

    public View getView() {
        return view;
    }

    /**
     * Each call replaces the click listener; a null callback gives a row that ignores taps.
     */
    public void bind(int iconDraw, String title, String subtitle,
                     final ActionCallback callback) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
        // -1 skips the icon and leaves whatever background the layout gave it; otherwise the id is
        // resolved through SkinUtils before being set as the background.
        if (iconDraw != -1) {
            iconDraw = SkinUtils.getDrawableId(view.getContext(), iconDraw);
            iconView.setBackgroundResource(iconDraw);
        }
        titleText.setText(title);
        subtitleText.setText(subtitle);
    }
}
