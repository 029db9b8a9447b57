/*
 * On API 21 and above, colours the status bar from the skin and picks its content style by how
 * close that colour is to white. colorDistance measures that closeness. The result then sets or
 * clears one flag bit in the decor view's system UI visibility.
 */
package ui.helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import account.ui.res.ColorRes;
import ui.skin.SkinUtils;

public class StatusBarStyler {

    private static double colorDistance(int color1, int color2) {
        int redDiff = Color.red(color1) - Color.red(color2);
        int greenDiff = Color.green(color1) - Color.green(color2);
        int blueDiff = Color.blue(color1) - Color.blue(color2);
        // Euclidean distance in RGB, ignoring alpha. White against black gives about 441.7, and
        // #F0F0F0 against white gives sqrt(3 × 15²) ≈ 26.
        return Math.sqrt(redDiff * redDiff + greenDiff * greenDiff + blueDiff * blueDiff);
    }

    /**
     * 对状态栏进行自适应设计
     */
    public static void applyTransparentStatusBar(Activity activity) {
        // 当 SDK 版本大于等于 21 时，支持设置状态栏颜色
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            int full_status_bar_bg = SkinUtils.getColor(activity, ColorRes.qihoo_accounts_full_status_bar_bg);
            window.setStatusBarColor(full_status_bar_bg);

            // 对比颜色的差异，使状态栏的图标和字体和背景色有一些差异，让状态栏能够看得见
            double distance = colorDistance(full_status_bar_bg, Color.WHITE);
            View decor = window.getDecorView();
            int systemUiVisibility = decor.getSystemUiVisibility();
            // Other visibility bits are kept. Only bit 8192 changes: it is set for colours near
            // white and cleared otherwise.
            if(distance <= 58.8897) {
                // Light color
                systemUiVisibility |= 8192;
            } else {
                // Dark color
                systemUiVisibility &= ~8192;
            }
            decor.setSystemUiVisibility(systemUiVisibility);
        }
    }

}
