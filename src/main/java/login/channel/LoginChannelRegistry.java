/*
 * Keeps, for each login view name, an ordered list of channel names in one shared instance. The
 * instance is built on the first getInstance call, and its constructor adds three default channels
 * to each of six views. Later addChannel calls append to those same lists.
 */
package login.channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginChannelRegistry {

    /**
     * Lists are created on demand by addChannel. A view that was never registered has no entry, so
     * getChannels returns null for it.
     */
    private Map<String, ArrayList<String>> channels = new HashMap<String, ArrayList<String>>();

    private static class SingletonHolder {
        private static final LoginChannelRegistry instance = new LoginChannelRegistry();
    }

    private LoginChannelRegistry() {
        registerDefaultChannels();
    }

    private void registerDefaultChannels() {
        addChannelToLoginViews("weixin");
        addChannelToLoginViews("qq");
        addChannelToLoginViews("Sina");
    }

    public static LoginChannelRegistry getInstance() {
        return SingletonHolder.instance;
    }

    public ArrayList<String> getChannels(String loginView) {
        return channels.get(loginView);
    }

    public void addChannel(String loginView, String channel) {
        ArrayList<String> list = channels.get(loginView);
        if (list == null) {
            list = new ArrayList<String>();
            channels.put(loginView, list);
        }
        // Duplicates are not filtered: adding the same channel twice lists it twice.
        list.add(channel);
    }

    public void addChannelToLoginViews(String channel) {
        addChannel("qihoo_account_login_view",            channel);
        addChannel("qihoo_account_sms_phone_login_view",  channel);
        addChannel("qihoo_account_phone_pwd_login_view",  channel);
        addChannel("qihoo_account_umc_cm_login_view",     channel);
        addChannel("qihoo_account_umc_ct_login_view",     channel);
        addChannel("qihoo_account_umc_cu_login_view",     channel);
    }
}
