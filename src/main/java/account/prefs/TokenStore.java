package account.prefs;

import android.content.Context;

/**
 * Raw-typed store holding a single String; save() throws ClassCastException for a non-String
 * argument.
 */
public class TokenStore extends PrefStore {

    public TokenStore(Context context) {
        super(context, "b8c1d9da264643206fbf1627496082");
    }

    @Override
    protected String serialize(Object object) {
        // The return values of validateValue and normalizeValue are discarded, so subclass
        // overrides cannot change what is stored or loaded.
        String string = (String) object;
        validateValue(string);
        return string;
    }

    @Override
    protected Object deserialize(String string) {
        normalizeValue(string);
        return string;
    }

    protected String normalizeValue(String string) {
        return string;
    }

    protected String validateValue(String object) {
        return object;
    }

    @Override
    protected String getKey() {
        return "c2qa0v26oe2fa1o1627496082";
    }
}
