/*
 * Declares int constants named for views, from 2131165223 for account_login_btn up to 2131165488
 * for web_view, so no value here equals one in DrawableIds or LayoutIds. The fields are listed in
 * no numeric order. Several of them reuse names from the other two classes with different values,
 * so each use should name the class. As compile-time constants, they are copied into each reading
 * class at compile time, and a changed value reaches it only on recompiling.
 */
package account.ui.res;

public final class ViewIds
{
  /**
   * Holds the lowest value in this class.
   */
  public static final int account_login_btn = 2131165223;
  /**
   * Declared before dialog_rotate_layout but one higher, 2131165278 against 2131165277.
   */
  public static final int dialog_rotate_text = 2131165278;
  public static final int dialog_rotate_layout = 2131165277;
  public static final int country_code_layout = 2131165271;
  public static final int layout_auth_login_view = 2131165299;
  public static final int auth_login_input_layout = 2131165251;
  public static final int auth_login_input_title_layout = 2131165252;
  public static final int auth_login_icon = 2131165250;
  public static final int last_auth_login_icon = 2131165298;
  public static final int blank_raw = 2131165255;
  public static final int register_email_addr = 2131165417;
  /**
   * Each mask field is followed numerically by its _layout partner: mask_email is 2131165308,
   * mask_email_layout 2131165309, mask_mobile 2131165310 and mask_mobile_layout 2131165311.
   */
  public static final int mask_email = 2131165308;
  public static final int mask_mobile = 2131165310;
  public static final int mask_email_layout = 2131165309;
  public static final int mask_mobile_layout = 2131165311;
  public static final int verify_tips = 2131165485;
  public static final int register_email_submit = 2131165418;
  public static final int bind_btn = 2131165254;
  public static final int login_way_layout = 2131165307;
  public static final int view_main_content = 2131165486;
  public static final int register_email_tip = 2131165419;
  /**
   * Separate from the register_email_ group, which runs 2131165417 for addr, 2131165418 for submit
   * and 2131165419 for tip; this field holds 2131165425.
   */
  public static final int rigster_email_active_tip = 2131165425;
  public static final int prompt_content_view = 2131165330;
  public static final int special_title_layout = 2131165451;
  public static final int qihoo_accounts_phone_input_layout = 2131165374;
  public static final int qihoo_accounts_sms_code_input_layout = 2131165392;
  public static final int sec_ways_container = 2131165440;
  public static final int sec_ways_tips = 2131165441;
  public static final int selected_sec_way_email = 2131165443;
  public static final int qihoo_accounts_translucent_view = 2131165408;
  public static final int qihoo_accounts_remind_txt = 2131165383;
  public static final int qihoo_accounts_register_link = 2131165382;
  public static final int qihoo_accounts_other_show_name = 2131165367;
  public static final int qihoo_accounts_title_logo = 2131165400;
  public static final int qihoo_accounts_title_des = 2131165399;
  public static final int qihoo_accounts_zhang_hao_label = 2131165413;
  public static final int qihoo_accounts_forget_pwd = 2131165352;
  public static final int qihoo_accounts_password_label = 2131165371;
  public static final int qihoo_accounts_sms_label = 2131165394;
  public static final int qihoo_accounts_captcha_label = 2131165340;
  public static final int qihoo_accounts_email_label = 2131165351;
  public static final int next_btn = 2131165317;
  public static final int qihoo_accounts_full_title = 2131165354;
  public static final int qihoo_accounts_full_sub_title = 2131165353;
  public static final int qihoo_accounts_special_title = 2131165397;
  public static final int qihoo_accounts_special_sub_title = 2131165396;
  public static final int qihoo_accounts_phone_label = 2131165375;
  public static final int qihoo_accounts_bind_phone_jump = 2131165336;
  public static final int qihoo_accounts_phone_del = 2131165372;
  public static final int qihoo_accounts_country_code = 2131165341;
  public static final int qihoo_accounts_phone_et = 2131165373;
  public static final int qihoo_accounts_sms_code = 2131165391;
  public static final int qihoo_accounts_sms_del = 2131165393;
  public static final int qihoo_accounts_send_sms_code = 2131165390;
  public static final int qihoo_accounts_layout_captcha = 2131165357;
  /**
   * Shares its name with DrawableIds.qihoo_accounts_captcha, which holds 2131099798. This one is
   * 2131165337, and it is followed by captcha_del at 2131165338 and captcha_img at 2131165339.
   */
  public static final int qihoo_accounts_captcha = 2131165337;
  public static final int qihoo_accounts_captcha_del = 2131165338;
  public static final int qihoo_accounts_captcha_img = 2131165339;
  public static final int qihoo_accounts_layout_password = 2131165358;
  public static final int qihoo_accounts_password_img = 2131165370;
  /**
   * Same name as DrawableIds.qihoo_accounts_password, which holds 2131099818. Here the password
   * group runs 2131165368 for this field, 2131165369 for _del, 2131165370 for _img and 2131165371
   * for _label.
   */
  public static final int qihoo_accounts_password = 2131165368;
  public static final int qihoo_accounts_password_del = 2131165369;
  public static final int qihoo_accounts_sec_way_label = 2131165385;
  public static final int qihoo_accounts_sec_way_title = 2131165388;
  public static final int qihoo_accounts_sec_way_subtitle = 2131165387;
  public static final int add_accounts_dialog_toast_message_text = 2131165246;
  public static final int add_accounts_dialog_btn_layout = 2131165244;
  public static final int add_accounts_dialog_error_message_text = 2131165245;
  public static final int left_label = 2131165300;
  public static final int mobile_register_btn = 2131165314;
  public static final int email_register_btn = 2131165281;
  public static final int qihoo_accounts_country_group_name = 2131165342;
  public static final int qihoo_accounts_country_name = 2131165343;
  public static final int qihoo_accounts_input_view_layout = 2131165356;
  public static final int touch_char = 2131165477;
  public static final int side_bar = 2131165449;
  public static final int qihoo_accounts_select_country_list = 2131165389;
  public static final int qihoo_accounts_top_right = 2131165404;
  public static final int qihoo_accounts_top_right_text = 2131165405;
  public static final int continue_btn = 2131165270;
  public static final int qihoo_accounts_main_login_btn = 2131165362;
  public static final int qihoo_accounts_login_way_icon = 2131165360;
  public static final int qihoo_accounts_login_way_text = 2131165361;
  /**
   * Same name as DrawableIds.qihoo_accounts_zhang_hao, which holds 2131099828.
   * qihoo_accounts_zhang_hao_label follows this one at 2131165413.
   */
  public static final int qihoo_accounts_zhang_hao = 2131165412;
  public static final int qihoo_accounts_auto_complete_delete = 2131165334;
  public static final int qihoo_accounts_auto_complete_input = 2131165335;
  public static final int qihoo_accounts_dialog_root_view = 2131165348;
  public static final int qihoo_accounts_dialog_split_line = 2131165349;
  public static final int qihoo_accounts_dialog_cancel = 2131165344;
  public static final int qihoo_accounts_dialog_ok = 2131165346;
  public static final int qihoo_accounts_qrcode_content_layout = 2131165379;
  public static final int qihoo_accounts_qrcode_avatar_layout = 2131165377;
  public static final int qihoo_accounts_qrcode_avatar = 2131165376;
  public static final int qihoo_accounts_qrcode_avatar_mask = 2131165378;
  public static final int qihoo_accounts_qrcode_opt_layout = 2131165381;
  public static final int qihoo_accounts_qrcode_login_btn = 2131165380;
  public static final int qihoo_accounts_horizonal_progressbar = 2131165355;
  /**
   * Same name as LayoutIds.qihoo_accounts_top_title, which holds 2131361853. The top_ group here
   * runs back 2131165401, close 2131165402, loading 2131165403, right 2131165404, right_text
   * 2131165405, this title 2131165406 and title_layout 2131165407.
   */
  public static final int qihoo_accounts_top_title = 2131165406;
  public static final int qihoo_accounts_top_back = 2131165401;
  public static final int qihoo_accounts_top_close = 2131165402;
  public static final int qihoo_accounts_top_loading = 2131165403;
  public static final int qihoo_accounts_top_title_layout = 2131165407;
  public static final int complete_email_btn = 2131165266;
  public static final int complete_phone_btn = 2131165267;
  public static final int login_btn = 2131165306;
  public static final int other_way_btn = 2131165326;
  /**
   * The three protocol fields are consecutive: checkbox 2131165331, content 2131165332 and layout
   * 2131165333.
   */
  public static final int protocol_checkbox = 2131165331;
  public static final int protocol_content = 2131165332;
  public static final int protocol_layout = 2131165333;
  public static final int qihoo_accounts_dialog_close = 2131165345;
  public static final int qihoo_accounts_dialog_prompt_message = 2131165347;
  public static final int qihoo_accounts_drop_down_text = 2131165350;
  public static final int qihoo_accounts_linear_layout_content = 2131165359;
  public static final int qihoo_accounts_main_login_btn_img = 2131165363;
  public static final int qihoo_accounts_main_login_btn_show_name = 2131165364;
  public static final int qihoo_accounts_other_login_icon = 2131165365;
  public static final int qihoo_accounts_other_login_methods_layout = 2131165366;
  public static final int qihoo_accounts_sec_way_arrows = 2131165384;
  public static final int qihoo_accounts_sec_way_layout = 2131165386;
  public static final int qihoo_accounts_special_full_title_view_stub = 2131165395;
  public static final int qihoo_accounts_text_layout = 2131165398;
  public static final int qihoo_accounts_umc_login_tips = 2131165409;
  public static final int qihoo_accounts_umc_phone_number = 2131165410;
  public static final int qihoo_accounts_webview_view = 2131165411;
  public static final int question_btn = 2131165414;
  public static final int register_btn = 2131165416;
  /**
   * The reset-password buttons run 2131165420 for this one, 2131165421 for the email form and
   * 2131165422 for the phone form.
   */
  public static final int reset_pwd_btn = 2131165420;
  public static final int reset_pwd_email_btn = 2131165421;
  public static final int reset_pwd_phone_btn = 2131165422;
  public static final int send_sms_btn = 2131165444;
  /**
   * Holds the highest value in this class.
   */
  public static final int web_view = 2131165488;
}
