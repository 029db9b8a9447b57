/*
 * Shows the outcome of a scanned login QR code on one screen, with an avatar, a status text and a
 * single action button, all driven by a QrLoginPresenter. onCreate installs a skinning layout
 * factory, attaches the request UI params and the locale, creates the presenter, binds the views
 * and then asks the presenter to scan. The presenter drives the screen through the AccountActions
 * callbacks. logout hides the content behind the progress bar. The other state callbacks show the
 * content and set the avatar mask, the status text and the button's label and click handler for
 * that state.
 */
package com.qihoo360.accounts.ui.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.Account;
import app.request.RequestConfig;
import account.ui.res.AccountLauncher;
import account.ui.res.AccountStringIds;
import account.ui.res.ColorRes;
import account.ui.res.DrawableIds;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import ui.helper.LoginUiParams;
import ui.helper.StatusBarStyler;
import accounts.ui.resources.PageResultHandler;
import accounts.ui.resources.StringIds;
import app.image.ImageLoader;
import ui.skin.SkinLayoutFactory;
import ui.skin.SkinUtils;
import account.ui.view.AccountActions;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.QrLoginPresenter;
import com.qihoo360.accounts.ui.base.p.ResultCallback;

public class QrcodeOkActivity extends Activity implements AccountActions, View.OnClickListener {

    /**
     * Created in onCreate before initViews, because initViews already calls
     * presenter.showUserInfo.
     */
    private QrLoginPresenter presenter;
    private View contentLayout;
    private View optLayout;
    private Button loginButton;
    private ImageView avatarView;
    private ImageView avatarMaskView;
    private ProgressBar progressBar;
    private TextView remindText;

    /**
     * Looks up the skinned string for a resource id and returns it as a single span in the QR
     * error color. buildErrorText does the same for a ready-made string.
     */
    private SpannableStringBuilder buildErrorTextRes(int id) {
        SpannableStringBuilder out = new SpannableStringBuilder("");
        appendColoredText(out, SkinUtils.getText(this, id), ColorRes.qihoo_accounts_qr_code_error);
        return out;
    }

    private SpannableStringBuilder buildErrorText(String str) {
        SpannableStringBuilder out = new SpannableStringBuilder("");
        appendColoredText(out, str, ColorRes.qihoo_accounts_qr_code_error);
        return out;
    }

    /**
     * Appends str at the current end and colors only the appended range, so earlier text keeps its
     * own spans. EXCLUSIVE_EXCLUSIVE stops text inserted later at either edge from taking this
     * color.
     */
    private void appendColoredText(SpannableStringBuilder out,
                                   String str, int color) {
        int start = out.length();
        out.append(str);
        out.setSpan(new ForegroundColorSpan(SkinUtils.getColor(this, color)), start,
                out.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Works like appendColoredText but also applies the given size span to the same range. Callers
     * pass a new AbsoluteSizeSpan each time, as buildUserInfoText does.
     */
    private void appendColoredSizedText(SpannableStringBuilder out,
                                        String str, int color, AbsoluteSizeSpan span) {
        int start = out.length();
        out.append(str);
        out.setSpan(new ForegroundColorSpan(SkinUtils.getColor(this, color)), start,
                out.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        out.setSpan(span, start, out.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void setAvatarMaskImage(int id) {
        SkinUtils.applyBackgroundById(this, avatarMaskView, id);
    }

    /**
     * Builds two lines. The first is the prompt, or the account's username when the prompt is null
     * or empty, in the username color. The second is the confirm hint in the tips color at 12,
     * where the true flag makes the size density-independent. For example, prompt "" with username
     * "bob" gives "bob", a newline, then the hint.
     */
    private SpannableStringBuilder buildUserInfoText(String prompt, Account account) {
        SpannableStringBuilder out = new SpannableStringBuilder("");
        String userName = TextUtils.isEmpty(prompt) ? account.getUsername() : prompt;
        appendColoredText(out, userName, ColorRes.qihoo_accounts_qr_code_username);
        out.append("\n");
        appendColoredSizedText(out, SkinUtils.getText(this, AccountStringIds.qihoo_accounts_confirm_info_hint), ColorRes.qihoo_accounts_qr_code_tips_color, new AbsoluteSizeSpan(12, true));
        return out;
    }

    /**
     * Binds the title bar and the content views. The back button routes through onClick to
     * presenter.cancel, and the right and close buttons are hidden.
     */
    private void initViews() {
        TextView titleText = (TextView) findViewById(ViewIds.qihoo_accounts_top_title);
        titleText.setText(SkinUtils.getText(this, AccountStringIds.qihoo_accounts_scan_login));
        findViewById(ViewIds.qihoo_accounts_top_back).setOnClickListener(this);
        findViewById(ViewIds.qihoo_accounts_top_right).setVisibility(View.GONE);
        findViewById(ViewIds.qihoo_accounts_top_close).setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(ViewIds.qihoo_accounts_horizonal_progressbar);
        contentLayout = findViewById(ViewIds.qihoo_accounts_qrcode_content_layout);
        avatarView = (ImageView) findViewById(ViewIds.qihoo_accounts_qrcode_avatar);
        avatarMaskView = (ImageView) findViewById(ViewIds.qihoo_accounts_qrcode_avatar_mask);
        optLayout = findViewById(ViewIds.qihoo_accounts_qrcode_opt_layout);
        remindText = (TextView) findViewById(ViewIds.qihoo_accounts_remind_txt);
        presenter.showUserInfo();
        loginButton = (Button) findViewById(ViewIds.qihoo_accounts_qrcode_login_btn);
        // onClick only handles the back id, so this button does nothing until a state callback
        // replaces its listener.
        loginButton.setOnClickListener(this);
    }

    /**
     * Falls back to zh_CN when the skin lookup throws, then sets the result on RequestConfig.
     */
    private void initLanguage() {
        String locale = "zh_CN";
        try {
            locale = SkinUtils.getText(this, StringIds.quc_lang);
        } catch (Exception e) {
        }
        RequestConfig.setLocale(locale);
    }

    @Override
    public void logout() {
        optLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void loginWithAccount(Account account, ResultCallback listener2, int finishType) {
        // Forwards the account's two cookies, together with the original launch extras, to the
        // bind-mobile flow.
        AccountLauncher.startBindMobile(this, this.getIntent().getExtras(), listener2, finishType, account.qCookie, account.tCookie);
    }

    @Override
    public void showResult(PageResultHandler listener2, int finishType) {
        // Starts the login flow with the same launch extras and passes the result handler and
        // finishType through.
        AccountLauncher.startLogin(this, this.getIntent().getExtras(), listener2, finishType);
    }

    @Override
    public void addListener(final ActionCallback callback) {
        showContent();
        setAvatarMaskImage(DrawableIds.icon_user_default_head);
        remindText.setText(buildErrorTextRes(AccountStringIds.qihoo_accounts_not_login));
        loginButton.setText(SkinUtils.getText(this, AccountStringIds.qihoo_accounts_goto_login));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void addAccount(String cookie, Account account) {
        showContent();
        removeAccount(cookie, account);
        loginButton.setText(SkinUtils.getText(this, AccountStringIds.qihoo_accounts_scan_confirm_login));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.confirmLogin();
            }
        });
    }

    @Override
    public void requestCode(String errorMsg, final ActionCallback callback) {
        showContent();
        setAvatarMaskImage(DrawableIds.icon_user_code_failure);
        remindText.setText(buildErrorText(errorMsg));
        loginButton.setText(SkinUtils.getText(this, AccountStringIds.qihoo_accounts_qrcode_re_scan));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    public void showContent() {
        optLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void removeListener(final ActionCallback callback) {
        showContent();
        setAvatarMaskImage(DrawableIds.icon_user_code_failure);
        remindText.setText(buildErrorTextRes(AccountStringIds.qihoo_accounts_qrcode_expire));
        loginButton.setText(SkinUtils.getText(this, AccountStringIds.qihoo_accounts_qrcode_re_scan));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void removeAccount(String prompt, Account account) {
        if (account != null) {
            new ImageLoader.Builder(this).setUrl(account.getAvatarUrl()).setCircle(true).setImageView(avatarView).build().load();
            remindText.setText(buildUserInfoText(prompt, account));
            SkinUtils.applyBackgroundById(this, avatarMaskView, DrawableIds.icon_user_head_default);
        }
    }

    @Override
    public void verifyCode(String errorMsg, final ActionCallback callback) {
        showContent();
        setAvatarMaskImage(DrawableIds.icon_user_complete_data);
        remindText.setText(buildErrorText(errorMsg));
        loginButton.setText(SkinUtils.getText(this, AccountStringIds.qihoo_accounts_qrcode_lack_user_info));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when a presenter exists.
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.qihoo_accounts_top_back) {
            presenter.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = LayoutInflater.from(QrcodeOkActivity.this);
        LayoutInflater.Factory origin = layoutInflater.getFactory();
        layoutInflater.setFactory(new SkinLayoutFactory(origin));
        setContentView(LayoutIds.activity_qrcode_ok);
        // Launch extras are required here, because a null bundle makes this getBundle call throw.
        Bundle params = getIntent().getExtras().getBundle("qihoo_account_custome_request_params");
        LoginUiParams.attachUiParams(params);
        // The locale and UI params are set before the presenter exists.
        initLanguage();
        this.presenter = new QrLoginPresenter(this, this);
        presenter.onCreate(getIntent().getExtras());
        // The views must be bound before scanQrcode, since the presenter's callbacks into this
        // activity write into them.
        initViews();
        presenter.scanQrcode();
        StatusBarStyler.applyTransparentStatusBar(this);
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the activity's own destroy runs.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
