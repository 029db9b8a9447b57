/*
 * Holds int constants that name string resources for the account screens, plus an application-name
 * id and two language-related ids. Nothing is computed at run time. Each field is a compile-time
 * constant, so javac copies its value into every class that reads it, and a changed value reaches
 * those callers only when they are recompiled. Values run without a gap from 2131492891 to
 * 2131493125 and rise by one in the ASCII order of the field names. That holds across all 235
 * fields, including the three declared last.
 */
package account.ui.res;

/**
 * String resource ids used by the account UI.
 */
public final class AccountStringIds {
    /**
     * Opens a run of 232 consecutive values, from 2131492893 to 2131493124, one per field from
     * here down to the last field of the run. The count is 2131493124 − 2131492893 + 1 = 232.
     * Because every step is exactly one, no value repeats, and code that receives only the int can
     * tell each resource apart.
     */
    public static final int qihoo_accounts_auth_360 = 2131492893;
    /**
     * auth_loading takes 2131492894, between auth_360 and auth_phone. In ASCII, digits sort before
     * letters, so "360" comes first and "loading" comes before "phone". Its place is set by the
     * spelling of the name, not by what the string is for.
     */
    public static final int qihoo_accounts_auth_loading =
            2131492894;
    public static final int qihoo_accounts_auth_phone =
            2131492895;
    /**
     * auth_phone_pwd directly follows auth_phone because a name that is a prefix of another sorts
     * first. The same rule places quick_login_phone at 2131493028 and quick_login_phone_pwd at
     * 2131493029.
     */
    public static final int qihoo_accounts_auth_phone_pwd =
            2131492896;
    public static final int qihoo_accounts_auth_qq =
            2131492897;
    public static final int qihoo_accounts_auth_sina =
            2131492898;
    public static final int qihoo_accounts_auth_wechat =
            2131492899;
    /**
     * bind_mobile_btn at 2131492900 sits before the bind_phone_ ids at 2131492901 to 2131492904
     * only because "mobile" sorts before "phone". Ids that belong to one screen may therefore be
     * scattered across the run rather than kept together.
     */
    public static final int qihoo_accounts_bind_mobile_btn =
            2131492900;
    public static final int qihoo_accounts_bind_phone_complete =
            2131492901;
    public static final int qihoo_accounts_bind_phone_jump =
            2131492902;
    public static final int qihoo_accounts_bind_phone_sms_code_send =
            2131492903;
    public static final int qihoo_accounts_bind_phone_title =
            2131492904;
    public static final int qihoo_accounts_chang_pwd =
            2131492905;
    public static final int qihoo_accounts_complete_user_info_content =
            2131492906;
    public static final int qihoo_accounts_complete_user_info_email =
            2131492907;
    public static final int qihoo_accounts_complete_user_info_enter =
            2131492908;
    public static final int qihoo_accounts_complete_user_info_phone =
            2131492909;
    public static final int qihoo_accounts_confirm_info_hint =
            2131492910;
    /**
     * The default country code and default country name are two separate resources, 2131492911 and
     * 2131492912. A caller that needs both must look up each id; nothing in this class links one
     * to the other.
     */
    public static final int qihoo_accounts_default_country_code =
            2131492911;
    public static final int qihoo_accounts_default_country_name =
            2131492912;
    public static final int qihoo_accounts_default_sub_title =
            2131492913;
    /**
     * The dialog_doing_ group spans seven ids, 2131492914 through 2131492920. Inside the group,
     * send comes just before send_again because the shorter name is a prefix of the longer one.
     */
    public static final int qihoo_accounts_dialog_doing_commit =
            2131492914;
    public static final int qihoo_accounts_dialog_doing_loading =
            2131492915;
    public static final int qihoo_accounts_dialog_doing_login =
            2131492916;
    public static final int qihoo_accounts_dialog_doing_register =
            2131492917;
    public static final int qihoo_accounts_dialog_doing_send =
            2131492918;
    public static final int qihoo_accounts_dialog_doing_send_again =
            2131492919;
    public static final int qihoo_accounts_dialog_doing_verify_bind_mobile =
            2131492920;
    public static final int qihoo_accounts_dialog_error_active_title =
            2131492921;
    public static final int qihoo_accounts_dialog_error_bad_data =
            2131492922;
    public static final int qihoo_accounts_dialog_error_bind_auth_title =
            2131492923;
    /**
     * The cancel-button ids fill 2131492924 to 2131492927 and the confirm-button ids fill
     * 2131492928 to 2131492933. There are four cancel ids and six confirm ids, so no fixed offset
     * maps a confirm id to a cancel partner. For example, btn_confirm_reg is 2131492933, but
     * btn_cancel_reg is 2131492927, not 2131492929.
     */
    public static final int qihoo_accounts_dialog_error_btn_cancel =
            2131492924;
    public static final int qihoo_accounts_dialog_error_btn_cancel_active =
            2131492925;
    public static final int qihoo_accounts_dialog_error_btn_cancel_login_active =
            2131492926;
    public static final int qihoo_accounts_dialog_error_btn_cancel_reg =
            2131492927;
    public static final int qihoo_accounts_dialog_error_btn_confirm =
            2131492928;
    public static final int qihoo_accounts_dialog_error_btn_confirm_active =
            2131492929;
    public static final int qihoo_accounts_dialog_error_btn_confirm_continue_bind =
            2131492930;
    public static final int qihoo_accounts_dialog_error_btn_confirm_continue_register =
            2131492931;
    public static final int qihoo_accounts_dialog_error_btn_confirm_login_active =
            2131492932;
    public static final int qihoo_accounts_dialog_error_btn_confirm_reg =
            2131492933;
    public static final int qihoo_accounts_dialog_error_btn_find_pwd =
            2131492934;
    public static final int qihoo_accounts_dialog_error_btn_get_dynamic_pwd =
            2131492935;
    public static final int qihoo_accounts_dialog_error_btn_get_dynamic_repeat =
            2131492936;
    public static final int qihoo_accounts_dialog_error_btn_sms_login =
            2131492937;
    public static final int qihoo_accounts_dialog_error_connect_timeout =
            2131492938;
    public static final int qihoo_accounts_dialog_error_content_bind_mobile =
            2131492939;
    public static final int qihoo_accounts_dialog_error_email_reg_title =
            2131492940;
    public static final int qihoo_accounts_dialog_error_empty_captcha =
            2131492941;
    public static final int qihoo_accounts_dialog_error_give_up =
            2131492942;
    public static final int qihoo_accounts_dialog_error_http_error =
            2131492943;
    public static final int qihoo_accounts_dialog_error_login_title =
            2131492944;
    public static final int qihoo_accounts_dialog_error_message_active =
            2131492945;
    public static final int qihoo_accounts_dialog_error_message_default =
            2131492946;
    public static final int qihoo_accounts_dialog_error_mobile_reg_title =
            2131492947;
    public static final int qihoo_accounts_dialog_error_no_captcha =
            2131492948;
    public static final int qihoo_accounts_dialog_error_no_network =
            2131492949;
    public static final int qihoo_accounts_dialog_error_out_of_valid_time =
            2131492950;
    /**
     * Each numbered trio rises with its suffix, giving content_n = first id + (n − 1). For
     * example, rebind_content_3 = 2131492954 + 2 = 2131492956. This holds only while suffixes stay
     * single digits, because a name ending in "_10" would sort between "_1" and "_2".
     */
    public static final int qihoo_accounts_dialog_error_rebind_confirm_content_1 =
            2131492951;
    public static final int qihoo_accounts_dialog_error_rebind_confirm_content_2 =
            2131492952;
    public static final int qihoo_accounts_dialog_error_rebind_confirm_content_3 =
            2131492953;
    public static final int qihoo_accounts_dialog_error_rebind_content_1 =
            2131492954;
    public static final int qihoo_accounts_dialog_error_rebind_content_2 =
            2131492955;
    public static final int qihoo_accounts_dialog_error_rebind_content_3 =
            2131492956;
    /**
     * The first and last halves of one message are not always adjacent.
     * reg_email_message_default_first is 2131492957 and reg_message_default_last is 2131492958,
     * but reg_mobile_message_default_first lands at 2131492960, after reg_message_prompt_last at
     * 2131492959. The mobile first half is two ids away from the default_last id it pairs with.
     */
    public static final int qihoo_accounts_dialog_error_reg_email_message_default_first =
            2131492957;
    public static final int qihoo_accounts_dialog_error_reg_message_default_last =
            2131492958;
    public static final int qihoo_accounts_dialog_error_reg_message_prompt_last =
            2131492959;
    public static final int qihoo_accounts_dialog_error_reg_mobile_message_default_first =
            2131492960;
    public static final int qihoo_accounts_dialog_error_remind =
            2131492961;
    public static final int qihoo_accounts_dialog_error_ssl_exception =
            2131492962;
    public static final int qihoo_accounts_dialog_error_title_bind_mobile =
            2131492963;
    public static final int qihoo_accounts_dialog_error_title_forget_pwd =
            2131492964;
    public static final int qihoo_accounts_dialog_error_trans_data =
            2131492965;
    public static final int qihoo_accounts_dialog_error_trans_timeout =
            2131492966;
    public static final int qihoo_accounts_dialog_error_up_reg_cannot_send =
            2131492967;
    /**
     * The dialog_loading_ group holds six ids, 2131492968 through 2131492973. It is immediately
     * followed by dialog_opt_succ at 2131492974.
     */
    public static final int qihoo_accounts_dialog_loading_bind =
            2131492968;
    public static final int qihoo_accounts_dialog_loading_logout =
            2131492969;
    public static final int qihoo_accounts_dialog_loading_refresh =
            2131492970;
    public static final int qihoo_accounts_dialog_loading_switch =
            2131492971;
    public static final int qihoo_accounts_dialog_loading_unbind =
            2131492972;
    public static final int qihoo_accounts_dialog_loading_upload =
            2131492973;
    public static final int qihoo_accounts_dialog_opt_succ =
            2131492974;
    public static final int qihoo_accounts_email_code_null =
            2131492975;
    public static final int qihoo_accounts_email_input_hint =
            2131492976;
    public static final int qihoo_accounts_findpwd_by_mobile_hint =
            2131492977;
    public static final int qihoo_accounts_findpwd_by_mobile_reset =
            2131492978;
    public static final int qihoo_accounts_findpwd_by_other =
            2131492979;
    public static final int qihoo_accounts_findpwd_valid_phone =
            2131492980;
    /**
     * goto_login is placed between findpwd_valid_phone and the image_captcha_ ids purely by name
     * order. The step stays at one across these unrelated screens.
     */
    public static final int qihoo_accounts_goto_login =
            2131492981;
    public static final int qihoo_accounts_image_captcha_error =
            2131492982;
    public static final int qihoo_accounts_image_captcha_hint =
            2131492983;
    public static final int qihoo_accounts_image_captcha_null =
            2131492984;
    public static final int qihoo_accounts_last_login =
            2131492985;
    public static final int qihoo_accounts_later_login =
            2131492986;
    public static final int qihoo_accounts_later_modify =
            2131492987;
    public static final int qihoo_accounts_leak_pwd =
            2131492988;
    public static final int qihoo_accounts_leak_pwd_limit =
            2131492989;
    public static final int qihoo_accounts_login_account_360_hint =
            2131492990;
    public static final int qihoo_accounts_login_account_help =
            2131492991;
    public static final int qihoo_accounts_login_account_hint =
            2131492992;
    public static final int qihoo_accounts_login_btn_text =
            2131492993;
    public static final int qihoo_accounts_login_captcha_confirm =
            2131492994;
    public static final int qihoo_accounts_login_comp =
            2131492995;
    public static final int qihoo_accounts_login_error_active_email =
            2131492996;
    public static final int qihoo_accounts_login_error_captcha =
            2131492997;
    public static final int qihoo_accounts_login_forget_password =
            2131492998;
    public static final int qihoo_accounts_login_password_hint =
            2131492999;
    /**
     * login_phone_title takes the round value 2131493000. The step stays at one across it, so
     * login_pwd_error_first and login_pwd_error_last follow at 2131493001 and 2131493002.
     */
    public static final int qihoo_accounts_login_phone_title =
            2131493000;
    public static final int qihoo_accounts_login_pwd_error_first =
            2131493001;
    public static final int qihoo_accounts_login_pwd_error_last =
            2131493002;
    public static final int qihoo_accounts_login_sms_code_send =
            2131493003;
    public static final int qihoo_accounts_login_sms_relogin =
            2131493004;
    public static final int qihoo_accounts_login_standard_hint =
            2131493005;
    public static final int qihoo_accounts_login_top_title =
            2131493006;
    public static final int qihoo_accounts_modify_pwd_btn_email_verify =
            2131493007;
    public static final int qihoo_accounts_modify_pwd_btn_phone_verify =
            2131493008;
    public static final int qihoo_accounts_modify_pwd_btn_text =
            2131493009;
    public static final int qihoo_accounts_modify_pwd_by_other =
            2131493010;
    public static final int qihoo_accounts_modify_pwd_title =
            2131493011;
    public static final int qihoo_accounts_modify_pwd_tv_content =
            2131493012;
    /**
     * The multi_bind_ group holds five ids, 2131493013 through 2131493017. protocol precedes
     * protocol_toast by the prefix rule.
     */
    public static final int qihoo_accounts_multi_bind_continue_btn =
            2131493013;
    public static final int qihoo_accounts_multi_bind_protocol =
            2131493014;
    public static final int qihoo_accounts_multi_bind_protocol_toast =
            2131493015;
    public static final int qihoo_accounts_multi_bind_web_link =
            2131493016;
    public static final int qihoo_accounts_multi_bind_web_title =
            2131493017;
    public static final int qihoo_accounts_not_login =
            2131493018;
    public static final int qihoo_accounts_other_login_ways =
            2131493019;
    public static final int qihoo_accounts_phone_password_login_top_title =
            2131493020;
    public static final int qihoo_accounts_plant_auth_cancel =
            2131493021;
    public static final int qihoo_accounts_plant_bind_cancel =
            2131493022;
    public static final int qihoo_accounts_qrcode_expire =
            2131493023;
    public static final int qihoo_accounts_qrcode_lack_user_info =
            2131493024;
    public static final int qihoo_accounts_qrcode_re_scan =
            2131493025;
    /**
     * The quick_login_ group holds seven ids, 2131493026 through 2131493032. default_title sorts
     * ahead of the sign-in method names, and the method names follow in the same relative order as
     * in the auth_ group near the top.
     */
    public static final int qihoo_accounts_quick_login_360 =
            2131493026;
    public static final int qihoo_accounts_quick_login_default_title =
            2131493027;
    public static final int qihoo_accounts_quick_login_phone =
            2131493028;
    public static final int qihoo_accounts_quick_login_phone_pwd =
            2131493029;
    public static final int qihoo_accounts_quick_login_qq =
            2131493030;
    public static final int qihoo_accounts_quick_login_sina =
            2131493031;
    public static final int qihoo_accounts_quick_login_wechat =
            2131493032;
    public static final int qihoo_accounts_register_btn_text =
            2131493033;
    /**
     * The send-time pair is consecutive at 2131493034 and 2131493035 because "first" sorts before
     * "last". A caller joining the two strings must use the first id for the leading part.
     */
    public static final int qihoo_accounts_register_down_sms_captcha_send_time_first =
            2131493034;
    public static final int qihoo_accounts_register_down_sms_captcha_send_time_last =
            2131493035;
    public static final int qihoo_accounts_register_email =
            2131493036;
    public static final int qihoo_accounts_register_email_active_tips =
            2131493037;
    public static final int qihoo_accounts_register_email_commit =
            2131493038;
    public static final int qihoo_accounts_register_email_input_hint =
            2131493039;
    public static final int qihoo_accounts_register_email_tips =
            2131493040;
    public static final int qihoo_accounts_register_error_license =
            2131493041;
    public static final int qihoo_accounts_register_license =
            2131493042;
    public static final int qihoo_accounts_register_link_end =
            2131493043;
    public static final int qihoo_accounts_register_link_first =
            2131493044;
    public static final int qihoo_accounts_register_phone =
            2131493045;
    public static final int qihoo_accounts_register_top_title =
            2131493046;
    public static final int qihoo_accounts_register_up_sms_tips =
            2131493047;
    /**
     * register_up_sms_tips at 2131493047 precedes its _first and _last variants at 2131493048 and
     * 2131493049 because the bare name is a prefix of both.
     */
    public static final int qihoo_accounts_register_up_sms_tips_first =
            2131493048;
    public static final int qihoo_accounts_register_up_sms_tips_last =
            2131493049;
    public static final int qihoo_accounts_scan_confirm_login =
            2131493050;
    public static final int qihoo_accounts_scan_login =
            2131493051;
    public static final int qihoo_accounts_sec_way_verify_fail =
            2131493052;
    public static final int qihoo_accounts_sec_way_verify_title =
            2131493053;
    public static final int qihoo_accounts_sec_ways_login_email =
            2131493054;
    public static final int qihoo_accounts_sec_ways_mobile =
            2131493055;
    public static final int qihoo_accounts_sec_ways_next =
            2131493056;
    public static final int qihoo_accounts_sec_ways_sec_email =
            2131493057;
    public static final int qihoo_accounts_sec_ways_title =
            2131493058;
    /**
     * The select_country ids take 2131493059 to 2131493061. select_country_common sorts before
     * select_countrys because "_" comes before "s" in ASCII.
     */
    public static final int qihoo_accounts_select_country_common =
            2131493059;
    public static final int qihoo_accounts_select_countrys =
            2131493060;
    public static final int qihoo_accounts_select_countrys_top_title =
            2131493061;
    public static final int qihoo_accounts_sms_captcha_verify_login_item =
            2131493062;
    public static final int qihoo_accounts_sms_captcha_verify_login_sub_item =
            2131493063;
    public static final int qihoo_accounts_sms_code_input_hint_mobile =
            2131493064;
    public static final int qihoo_accounts_sms_code_null =
            2131493065;
    public static final int qihoo_accounts_sms_code_send =
            2131493066;
    public static final int qihoo_accounts_sms_input_login_item =
            2131493067;
    public static final int qihoo_accounts_sms_input_login_sub_item =
            2131493068;
    public static final int qihoo_accounts_sms_login_auto_register_tips =
            2131493069;
    public static final int qihoo_accounts_sms_login_license =
            2131493070;
    public static final int qihoo_accounts_sms_login_to_account_login =
            2131493071;
    public static final int qihoo_accounts_sms_verify_login =
            2131493072;
    public static final int qihoo_accounts_sms_verify_login_item =
            2131493073;
    public static final int qihoo_accounts_sms_verify_phone_hit =
            2131493074;
    public static final int qihoo_accounts_tips_last_login_360 =
            2131493075;
    /**
     * The capitalized Phone_Pwd suffix takes 2131493076, before the two lowercase-initial suffixes
     * after it, because uppercase letters sort ahead of lowercase in ASCII. Renaming it to
     * lowercase would move it after the lowercase "phone" name, now at 2131493078, if the value
     * order is to keep following the names.
     */
    public static final int qihoo_accounts_tips_last_login_Phone_Pwd =
            2131493076;
    public static final int qihoo_accounts_tips_last_login_douyin =
            2131493077;
    public static final int qihoo_accounts_tips_last_login_phone =
            2131493078;
    public static final int qihoo_accounts_tips_last_login_qq =
            2131493079;
    public static final int qihoo_accounts_tips_last_login_sina =
            2131493080;
    public static final int qihoo_accounts_tips_last_login_wechat =
            2131493081;
    public static final int qihoo_accounts_tips_sec_ways =
            2131493082;
    public static final int qihoo_accounts_tips_verify_login_email =
            2131493083;
    public static final int qihoo_accounts_tips_verify_sec_email =
            2131493084;
    /**
     * The toast_bind_fail_ pair is at 2131493085 and 2131493086. The numeric suffix follows the
     * same single-digit rule as the rebind trios.
     */
    public static final int qihoo_accounts_toast_bind_fail_1 =
            2131493085;
    public static final int qihoo_accounts_toast_bind_fail_2 =
            2131493086;
    public static final int qihoo_accounts_toast_cannot_unbind =
            2131493087;
    public static final int qihoo_accounts_toast_captcha_prompt =
            2131493088;
    public static final int qihoo_accounts_toast_ems_send_success =
            2131493089;
    public static final int qihoo_accounts_toast_sms_send_success =
            2131493090;
    /**
     * The umc_ group spans 2131493091 to 2131493097. The three license ids come first, then
     * umc_login, then the three tips ids, because "c" sorts before "l". The license and tips ids
     * for the same letter pair are four apart; for example, umc_cm_login_license 2131493091 and
     * umc_login_cm_tips 2131493095.
     */
    public static final int qihoo_accounts_umc_cm_login_license =
            2131493091;
    public static final int qihoo_accounts_umc_ct_login_license =
            2131493092;
    public static final int qihoo_accounts_umc_cu_login_license =
            2131493093;
    public static final int qihoo_accounts_umc_login =
            2131493094;
    public static final int qihoo_accounts_umc_login_cm_tips =
            2131493095;
    public static final int qihoo_accounts_umc_login_ct_tips =
            2131493096;
    public static final int qihoo_accounts_umc_login_cu_tips =
            2131493097;
    /**
     * The valid_ error ids form four groups: email with four ids, login with one, password with
     * nine, and phone with three. The _null id sits at a different position in each group, last
     * for email and phone but 2131493109 of 2131493103 to 2131493111 for password, so it cannot be
     * found by a fixed offset from a group's first id.
     */
    public static final int qihoo_accounts_valid_email_error_blankspace =
            2131493098;
    public static final int qihoo_accounts_valid_email_error_no_browser =
            2131493099;
    public static final int qihoo_accounts_valid_email_error_no_email =
            2131493100;
    public static final int qihoo_accounts_valid_email_error_null =
            2131493101;
    public static final int qihoo_accounts_valid_login_error_empty_username =
            2131493102;
    public static final int qihoo_accounts_valid_password_error_blank =
            2131493103;
    public static final int qihoo_accounts_valid_password_error_blankspace =
            2131493104;
    public static final int qihoo_accounts_valid_password_error_chinese =
            2131493105;
    /**
     * The password error group orders its suffixes alphabetically: blank, blankspace, chinese,
     * continuous, length_long, length_short, null, samechars, weak. length_long precedes
     * length_short, and the two are 2131493107 and 2131493108.
     */
    public static final int qihoo_accounts_valid_password_error_continuous =
            2131493106;
    public static final int qihoo_accounts_valid_password_error_length_long =
            2131493107;
    public static final int qihoo_accounts_valid_password_error_length_short =
            2131493108;
    public static final int qihoo_accounts_valid_password_error_null =
            2131493109;
    public static final int qihoo_accounts_valid_password_error_samechars =
            2131493110;
    public static final int qihoo_accounts_valid_password_error_weak =
            2131493111;
    public static final int qihoo_accounts_valid_phone_error_blankspace =
            2131493112;
    public static final int qihoo_accounts_valid_phone_error_no_number =
            2131493113;
    public static final int qihoo_accounts_valid_phone_error_null =
            2131493114;
    public static final int qihoo_accounts_weak_pwd =
            2131493115;
    /**
     * The webview_ group holds eight ids, 2131493116 through 2131493123, in name order.
     */
    public static final int qihoo_accounts_webview_accountguard =
            2131493116;
    public static final int qihoo_accounts_webview_bindmobile =
            2131493117;
    public static final int qihoo_accounts_webview_chpwd =
            2131493118;
    public static final int qihoo_accounts_webview_dskin =
            2131493119;
    public static final int qihoo_accounts_webview_findpwd =
            2131493120;
    public static final int qihoo_accounts_webview_loginrecords =
            2131493121;
    public static final int qihoo_accounts_webview_seccheck =
            2131493122;
    public static final int qihoo_accounts_webview_sectools =
            2131493123;
    /**
     * Closes the consecutive run at 2131493124. The next value, 2131493125, belongs to quc_lang,
     * declared below.
     */
    public static final int qihoo_accounts_wx_not_installed =
            2131493124;
    /**
     * app_name is declared after the account ids but holds the smallest value in the class,
     * 2131492891, because "app_name" is first in ASCII order. Declaration order here does not
     * follow value order, so scanning the declarations for the next free number would be
     * misleading.
     */
    public static final int app_name = 2131492891;

    /**
     * quc_lang holds the largest value, 2131493125, and language holds the second smallest,
     * 2131492892, because "language" sorts before the account names and "quc" sorts after them.
     * The two language-named ids are 2131493125 − 2131492892 = 233 apart.
     */
    public static final int quc_lang = 2131493125;
    public static final int language = 2131492892;
}
