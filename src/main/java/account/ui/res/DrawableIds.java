/*
 * Declares int constants named for drawables, all between 2131099742 and 2131099829, so none of
 * them equals any value in LayoutIds or ViewIds. Each field is static, final and set from a
 * literal, which makes it a compile-time constant. The compiler copies such a value into every
 * class that reads it, so a number changed here reaches those classes only after they are
 * recompiled.
 */
package account.ui.res;

/**
 * Holds only constants and no instance state; being final, it cannot be subclassed.
 */
public final class DrawableIds
{
  public static final int qihoo_accounts_dialog_bg = 2131099806;
  public static final int qihoo_accounts_progress_bar_bg = 2131099821;
  public static final int icon_qq = 2131099768;
  public static final int icon_weixin = 2131099776;
  public static final int icon_weibo = 2131099775;
  public static final int icon_sms = 2131099769;
  /**
   * The but_icon_ values rise in the alphabetical order of their suffixes, not in declaration
   * order: account is 2131099742, chinamobile 2131099743, overseas 2131099745, umc 2131099749 and
   * weixin 2131099751. A value therefore cannot be inferred from the line above or below it.
   */
  public static final int but_icon_account = 2131099742;
  public static final int but_icon_umc = 2131099749;
  public static final int but_icon_phone = 2131099746;
  public static final int but_icon_sms = 2131099748;
  public static final int but_icon_qq = 2131099747;
  public static final int but_icon_weixin = 2131099751;
  public static final int but_icon_weibo = 2131099750;
  public static final int qihoo_accounts_sms = 2131099826;
  public static final int icon_account = 2131099753;
  public static final int icon_last_auth_login = 2131099756;
  public static final int icon_last_auth_login_default = 2131099757;
  public static final int icon_phone = 2131099766;
  public static final int icon_chinamobile = 2131099754;
  public static final int icon_chinatelecom = 2131099755;
  public static final int icon_overseas = 2131099759;
  public static final int qihoo_accounts_input_bg = 2131099812;
  public static final int qihoo_accounts_dialog_ok_btn_bg = 2131099808;
  /**
   * Shares its name with ViewIds.qihoo_accounts_captcha, whose value is 2131165337, so code that
   * imports both classes must qualify the name to get this one.
   */
  public static final int qihoo_accounts_captcha = 2131099798;
  public static final int qihoo_accounts_dialog_cancel_btn_bg = 2131099807;
  public static final int qihoo_accounts_qaet_piece = 2131099822;
  public static final int but_icon_chinamobile = 2131099743;
  public static final int but_icon_chinatelecom = 2131099744;
  public static final int but_icon_overseas = 2131099745;
  public static final int empty_divider = 2131099752;
  public static final int qihoo_accounts_main_btn_border_bg = 2131099816;
  public static final int qihoo_accounts_mdf_pwd_btn_border_bg = 2131099817;
  /**
   * The three checkbox constants are consecutive: 2131099799 for checked, 2131099800 for selector
   * and 2131099801 for unchecked.
   */
  public static final int qihoo_accounts_checkbox_checked = 2131099799;
  public static final int qihoo_accounts_checkbox_selector = 2131099800;
  public static final int qihoo_accounts_checkbox_unchecked = 2131099801;
  public static final int srk_icon_user = 2131099829;
  public static final int qihoo_account_view_bg = 2131099794;
  public static final int icon_warning = 2131099774;
  public static final int icon_prompt = 2131099767;
  /**
   * Same name as ViewIds.qihoo_accounts_zhang_hao, which holds 2131165412 instead.
   */
  public static final int qihoo_accounts_zhang_hao = 2131099828;
  public static final int icon_user_head_default = 2131099773;
  /**
   * Easily confused with icon_user_head_default on the line above. That field holds 2131099773 and
   * this one holds 2131099772, so swapping the two names changes which value is read.
   */
  public static final int icon_user_default_head = 2131099772;
  public static final int icon_user_code_failure = 2131099770;
  public static final int icon_user_complete_data = 2131099771;
  public static final int icon_passive_main_qq = 2131099762;
  public static final int icon_passive_main_weixin = 2131099765;
  public static final int icon_passive_main_weibo = 2131099764;
  public static final int icon_passive_main_sms = 2131099763;
  public static final int icon_passive_main_account = 2131099760;
  public static final int icon_logo_default = 2131099758;
  public static final int icon_passive_main_phone = 2131099761;
  public static final int qihoo_accounts_cursor = 2131099805;
  public static final int qihoo_accounts_right_arrow = 2131099824;
  public static final int qihoo_accounts_input_delete = 2131099813;
  public static final int qihoo_accounts_email = 2131099810;
  public static final int qihoo_accounts_contry_list_divider = 2131099802;
  /**
   * Same name as ViewIds.qihoo_accounts_password, whose value is 2131165368.
   */
  public static final int qihoo_accounts_password = 2131099818;
  /**
   * Declared before password_hide but holds the higher value, 2131099820 against 2131099819.
   */
  public static final int qihoo_accounts_password_show = 2131099820;
  public static final int qihoo_accounts_password_hide = 2131099819;
  public static final int qihoo_accounts_btn_top_exit_selector = 2131099797;
  public static final int qihoo_accounts_focused_transparent = 2131099811;
  public static final int qihoo_accounts_main_btn_bg = 2131099815;
  public static final int qihoo_accounts_country_touch_value_bg = 2131099804;
  public static final int qihoo_accounts_drawable_error_dialog_split_line = 2131099809;
  public static final int qihoo_accounts_qcms_download_bg = 2131099823;
  public static final int qihoo_accounts_top_title_exit = 2131099827;
  public static final int qihoo_accounts_btn_top_back_selector = 2131099796;
  public static final int qihoo_accounts_btn_top_back_normal = 2131099795;
  public static final int qihoo_accounts_country_item_bg = 2131099803;
  public static final int qihoo_accounts_input_popup_bg = 2131099814;
  /**
   * Like every other field here, it is read by name only; nothing in the class maps values back to
   * names.
   */
  public static final int qihoo_accounts_sidebar_background_pressed = 2131099825;
}
