/*
 * Keeps one serialized value in a private SharedPreferences file named by the constructor, under
 * the key the subclass's getKey returns. save stores serialize's output, and load returns
 * deserialize's result, or null when nothing is stored. clear wipes every entry in the file.
 */
package account.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public abstract class PrefStore<T> {
    private String prefsName;
    private SharedPreferences prefs;

    public PrefStore(Context context, String prefsName) {
        this.prefsName = prefsName;
        prefs = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
    }

    protected abstract String serialize(T object);

    protected abstract T deserialize(String string);

    protected abstract String getKey();

    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    public T load() {
        String lastClient = prefs.getString(getKey(), "");

        // An empty stored string is treated like a missing one, so deserialize is never called
        // with "".
        if (TextUtils.isEmpty(lastClient)) {
            return null;
        } else {
            return deserialize(lastClient);
        }
    }

    public void save(T object) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getKey(), serialize(object));
        // commit writes synchronously, so the value is persisted by the time save returns; clear
        // uses the same call.
        editor.commit();
    }
}
