package account.prefs;

import android.content.Context;

/**
 * Store holding a single String, kept in its own preferences file separate from TokenStore.
 */
public class SessionStore extends PrefStore<String> {

    public SessionStore(Context context) {
        super(context, "b8c1d9da264643206fbf9e400330bf");
    }

    @Override
    protected String serialize(String object) {
        // The results of validateValue and normalizeValue are ignored.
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
        return "c2qa0v26oe2fa1oq4vzisx7xw";
    }
}
