package app.crypto;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of what the user types; 0 means valid. Phone and email: 1 empty, 2 blank space, 3 not a
 * phone number (the country's pattern) or not an email. Password: the codes of PasswordValidator.
 */
public class AccountValidator {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static int validatePhone(String phone, String pattern) {
        int code = checkText(phone);
        if (code != 0) return code;
        String regex = TextUtils.isEmpty(pattern) ? "^\\d{5,20}$" : pattern;
        return Pattern.compile(regex).matcher(phone).matches() ? 0 : 3;
    }

    public static int validateEmail(String email) {
        int code = checkText(email);
        if (code != 0) return code;
        return EMAIL.matcher(email).matches() ? 0 : 3;
    }

    /** 1 empty, 2 blank space, 3 under 6, 4 over 20, 5 Chinese, 6 one repeated char, 7 a run like 123456, 8 digits only under 8. */
    public static int checkPassword(String password) {
        if (TextUtils.isEmpty(password)) return 1;
        if (password.contains(" ")) return 2;
        if (password.length() < 6) return 3;
        if (password.length() > 20) return 4;
        if (Pattern.compile("[\\u4e00-\\u9fa5]").matcher(password).find()) return 5;
        boolean same = true, up = true, down = true;
        for (int i = 1; i < password.length(); i++) {
            int step = password.charAt(i) - password.charAt(i - 1);
            same &= step == 0;
            up &= step == 1;
            down &= step == -1;
        }
        if (same) return 6;
        if (up || down) return 7;
        if (password.length() < 8 && password.matches("\\d+")) return 8;
        return 0;
    }

    private static int checkText(String text) {
        if (TextUtils.isEmpty(text)) return 1;
        if (text.trim().length() != text.length() || text.contains(" ")) return 2;
        return 0;
    }
}
