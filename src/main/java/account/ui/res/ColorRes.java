/*
 * Names fixed integer values for colors used across the account screens: dialog text, input
 * fields, the country picker, protocol text, device-auth choices and others. Every field is a
 * static final int with a literal initializer. Each value is therefore a compile-time constant
 * that the compiler copies into every class reading it, so changing one means rebuilding those
 * readers too. Fields are grouped by screen rather than by value, so the numbers do not run in
 * order.
 */
package account.ui.res;

public final class ColorRes {

    /**
     * These first three names carry no description. Only their names and the code reading them tie
     * each value to a use.
     */
    public static final int qihoo_accounts_main = 2130968670;

    public static final int qihoo_accounts_white = 2130968696;

    public static final int qihoo_accounts_main_focus = 2130968672;

    /*
     * 弹出框标题文字
     */
    public static final int qihoo_accounts_dialog_title_color = 2130968663;

    /*
     * 弹出框正文文字
     */
    public static final int qihoo_accounts_dialog_content_color =
            2130968662;

    /**
     * 弹出框账号颜色
     */
    public static final int qihoo_accounts_dialog_account_color =
            2130968661;

    /*
     * 二次验证页面提示信息
     */
    public static final int qihoo_accounts_sec_way_view_tips_color = 2130968690;

    /*
     * 二次验证页面内容文字
     */
    public static final int qihoo_accounts_sec_way_view_content_color =
            2130968689;

    /*
     * 第三方登录方式文字
     */
    public static final int qihoo_accounts_auth_login_text_color = 2130968653;

    /*
     * 第三方登录上次使用方式文字
     */
    public static final int qihoo_accounts_auth_last_login_text_color =
            2130968651;

    /*
     * 第三方登录方式分隔线颜色
     */
    public static final int qihoo_accounts_auth_login_divider = 2130968652;

    public static final int qihoo_accounts_auth_api_label = 2130968650;

    /*
     * 文字输入框的文字颜色
     */
    public static final int qihoo_accounts_input_text = 2130968669;

    /*
     * 文字输入框提示文字颜色
     */
    public static final int qihoo_accounts_input_hint_color = 2130968668;

    /*
     * 按钮的文字颜色
     */
    public static final int qihoo_accounts_main_btn_text_color = 2130968671;

    /*
     * 国家选择页面分组标题文字颜色
     */
    public static final int qihoo_accounts_country_group_title_color =
            2130968656;

    /*
     * 国家选择页面国家名称颜色
     */
    public static final int qihoo_accounts_country_info_color = 2130968657;

    /*
     * 国家选择页面国家区号颜色
     */
    public static final int qihoo_accounts_country_info_zone_color = 2130968658;

    public static final int qihoo_accounts_country_color = 2130968654;

    public static final int qihoo_accounts_selected_country_color = 2130968691;

    public static final int qihoo_accounts_zone_show_color = 2130968697;


    /*
     * 国家区号分隔线颜色
     */
    public static final int qihoo_accounts_zone_split_line_color = 2130968698;

    /*
     * 国家选择页面分组颜色
     */
    public static final int qihoo_accounts_country_group_bg = 2130968655;

    /**
     * 国家选择页边的指示栏颜色
     */
    public static final int qihoo_accounts_country_slide_bar_txt_color =
            2130968660;

    /**
     * The initializer sits on a continuation line, but the field is still a single constant like
     * the rest.
     */
    public static final int qihoo_accounts_country_slide_bar_head_color =
            2130968659;

    /*
     * 协议文字颜色
     */
    public static final int qihoo_accounts_protocol_color = 2130968683;

    /*
     * 协议文字颜色
     */
    public static final int qihoo_accounts_protocol_text_color = 2130968684;

    /*
     * 二维码账号
     */
    public static final int qihoo_accounts_qr_code_username = 2130968687;

    public static final int qihoo_accounts_qr_code_tips_color = 2130968686;

    public static final int qihoo_accounts_qr_code_error = 2130968685;

    public static final int qihoo_accounts_full_status_bar_bg = 2130968665;

    public static final int captcha_bound_color = 2130968614;

    /*
     * 已经注册字体颜色
     */
    public static final int qihoo_accounts_has_registed_color = 2130968666;

    /**
     * 设备认证登录文字颜色
     */
    public static final int qihoo_account_passive_auth_login_text_color =
            2130968647;

    /**
     * 设备认证微信方式颜色
     */
    public static final int qihoo_accounts_passive_wechat = 2130968680;

    /**
     * 设备认证qq方式颜色
     */
    public static final int qihoo_accounts_passive_qq = 2130968678;

    /**
     * 设备认证微博方式颜色
     */
    public static final int qihoo_accounts_passive_weibo = 2130968681;

    /**
     * 设备认证文字颜色
     */
    public static final int qihoo_accounts_passive_text_color = 2130968679;

    /**
     * 设备认证默认颜色
     */
    public static final int qihoo_accounts_passive_default = 2130968676;

    /**
     * The fields from here to the end carry no description either, so check the reading code
     * before reusing one of them for a new purpose.
     */
    public static final int qihoo_accounts_alpha_black_bg = 2130968649;


    public static final int qihoo_accounts_register_label_color = 2130968688;

    public static final int qihoo_accounts_title_split_line = 2130968692;

    public static final int qihoo_accounts_top_title = 2130968694;

    public static final int qihoo_accounts_top_sub_title = 2130968693;

    public static final int qihoo_accounts_passive_login_subtitle_color = 2130968677;

    public static final int qihoo_accounts_umc_login_way_tint = 2130968695;

    public static final int qihoo_accounts_action_country_split = 2130968648;

    public static final int qihoo_accounts_popup_item_text_color = 2130968682;

    public static final int qihoo_accounts_modify_pwd_btn = 2130968675;

    public static final int qihoo_accounts_input_border_line = 2130968667;

    /**
     * 被遮罩手机号码输入框背景颜色
     */
    public static final int qihoo_accounts_mask_mobile_bg = 2130968673;

    /**
     * 被遮罩手机号码输入框文字颜色
     */
    public static final int qihoo_accounts_mask_mobile_text_color = 2130968674;

    public static final int qihoo_accounts_error_dialog_split_line = 2130968664;
}
