package account.ui.view;

public interface AuthClickSource {

    /**
     * Receives the uid and the plugin that was clicked.
     */
    interface AuthClickListener {
        /**
         * @param uid 唯一号
         * @param c 点击插件
         */
        void onAuthClick(String uid, AccountLoginPlugin c);
    }

    void setAuthClickListener(AuthClickListener l);
}
