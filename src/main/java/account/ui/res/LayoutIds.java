/*
 * Declares int constants named for layouts, all between 2131361820 and 2131361888, a range that no
 * DrawableIds or ViewIds value reaches. Because the values are compile-time constants, they are
 * copied into each reading class when it is compiled. An edit here therefore needs those readers
 * rebuilt.
 */
package account.ui.res;

public final class LayoutIds
{
  public static final int add_account_layout = 2131361821;
  /**
   * Declared before auth_login_input_item yet holds the larger value, 2131361823 against
   * 2131361822, so declaration order says nothing about numeric order.
   */
  public static final int auth_login_input_view = 2131361823;
  public static final int auth_login_input_item = 2131361822;
  public static final int captcha_input_view = 2131361824;
  public static final int phone_input_view = 2131361835;
  public static final int sms_code_input_view = 2131361858;
  public static final int password_input_view = 2131361834;
  public static final int email_code_input_view = 2131361826;
  public static final int prompt_dialog_btn_view = 2131361836;
  public static final int error_dialog_btn_view = 2131361827;
  public static final int qihoo_accounts_register_protocol = 2131361850;
  public static final int qihoo_accounts_sms_login_protocol = 2131361851;
  public static final int qihoo_accounts_special_top_title = 2131361852;
  /**
   * Same name as ViewIds.qihoo_accounts_top_title, whose value is 2131165406. The two are separate
   * constants, and only the class name tells them apart. qihoo_accounts_special_top_title on the
   * line above sits one lower, at 2131361852.
   */
  public static final int qihoo_accounts_top_title = 2131361853;
  public static final int qihoo_account_layout_choose_login_way_view = 2131361839;
  public static final int qihoo_account_layout_choose_login_way_item = 2131361838;
  /**
   * Holds the lowest value in this class, 2131361820.
   */
  public static final int activity_qrcode_ok = 2131361820;
  public static final int qihoo_accounts_other_login_item = 2131361847;
  public static final int qihoo_accounts_country_group_item_view = 2131361840;
  public static final int qihoo_accounts_country_item_view = 2131361841;
  public static final int view_fragment_umc_login_view = 2131361886;
  public static final int view_fragment_sms_phone_view = 2131361884;
  public static final int view_fragment_sms_phone_login_view = 2131361882;
  public static final int view_fragment_sms_phone_verify_view = 2131361883;
  public static final int view_fragment_sms_verify = 2131361885;
  public static final int qihoo_accounts_dialog_do_toast = 2131361843;
  public static final int qihoo_accounts_dialog_doing = 2131361844;
  public static final int qihoo_accounts_dialog_do_error = 2131361842;
  public static final int qihoo_accounts_dialog_prompt = 2131361845;
  public static final int view_fragment_loading_empty = 2131361871;
  public static final int qihoo_accounts_layout_special_full_title = 2131361846;
  public static final int view_fragment_email_register = 2131361868;
  public static final int view_fragment_register_email_active = 2131361880;
  public static final int view_fragment_mobile_register = 2131361872;
  public static final int view_fragment_country_select = 2131361867;
  /**
   * The complete-user-info layouts run 2131361863 for this one, 2131361864 for the _email form and
   * 2131361865 for the _phone form. view_fragment_complete_userinfo_enter follows at 2131361866,
   * spelled with userinfo joined.
   */
  public static final int view_fragment_complete_user_info = 2131361863;
  public static final int view_fragment_phone_password_login = 2131361878;
  public static final int view_fragment_bind_mobile = 2131361861;
  public static final int view_fragment_complete_userinfo_enter = 2131361866;
  public static final int view_fragment_complete_user_info_phone = 2131361865;
  public static final int view_fragment_complete_user_info_email = 2131361864;
  public static final int view_fragment_find_pwd = 2131361869;
  public static final int view_fragment_verify_sec_way_email = 2131361887;
  public static final int view_fragment_sec_ways = 2131361881;
  public static final int view_fragment_captcha_verify = 2131361862;
  public static final int view_fragment_find_pwd_email = 2131361870;
  public static final int view_fragment_multi_bind = 2131361876;
  public static final int view_fragment_passive_login = 2131361877;
  /**
   * Holds the highest value in this class, 2131361888.
   */
  public static final int view_fragment_webview = 2131361888;
  public static final int view_fragment_qihoo_account_login_view = 2131361879;
  /**
   * The modify-password layouts run 2131361873 for this one, 2131361874 for _email and 2131361875
   * for _enter, which are in alphabetical rather than declaration order.
   */
  public static final int view_fragment_modify_pwd = 2131361873;
  public static final int view_fragment_modify_pwd_enter = 2131361875;
  public static final int view_fragment_modify_pwd_email = 2131361874;
  public static final int qihoo_account_input_view = 2131361837;
  public static final int qihoo_accounts_qaet_item = 2131361848;
  public static final int qihoo_accounts_qaet_view = 2131361849;
  public static final int sec_way_view = 2131361854;
}
