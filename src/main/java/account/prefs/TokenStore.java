/*
 * Stores a single String in its own preferences file. serialize and deserialize both return their
 * input unchanged, so load gives back the string last saved, or null if none or an empty one was
 * saved.
 */
package account.prefs;

import android.content.Context;

/**
 * Store holding a single String.
 */
public class TokenStore extends PrefStore<String> {

    public TokenStore(Context context) {
        super(context, "b8c1d9da264643206fbf1627496082");
    }

    @Override
    protected String serialize(String object) {
        String string = (String) object;
        validateValue(string);
        return string;
    }

    @Override
    protected String deserialize(String string) {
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
