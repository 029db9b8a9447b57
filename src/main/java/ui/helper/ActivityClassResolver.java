/*
 * Chooses the Activity class for the add-account screen, in either a full-screen or a normal form.
 * The Sso variant is looked up by class name at run time. When that lookup fails, the bundled
 * class of the same form is used instead; getAddAccountActivity skips the lookup.
 */
package ui.helper;

import android.app.Activity;

import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity;

/**
 * 根据一些条件来计算并获取要使用的 Activity 类.
 */
public class ActivityClassResolver {

    public static Class<? extends Activity> getSsoAddAccountActivity(boolean isFull){
        Class<? extends Activity> ret = null;
        if(isFull){
            try {
                ret = (Class<? extends Activity>) Class.forName("com.qihoo360.accounts.sso.FullScreenSsoAddAccountActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Class.forName throws when the class is not present, which leaves ret null, so this
            // fallback takes over.
            if(ret == null){
                ret = FullScreenAddAccountActivity.class;
            }
        }else{
            try {
                ret = (Class<? extends Activity>) Class.forName("com.qihoo360.accounts.sso.SsoAddAccountActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(ret == null){
                ret = AddAccountActivity.class;
            }
        }

        return ret;
    }

    public static Class<? extends Activity> getAddAccountActivity(boolean isFull){
        if(isFull){
            return FullScreenAddAccountActivity.class;
        }

        return AddAccountActivity.class;
    }
}
