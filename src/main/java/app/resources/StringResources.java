/*
 * Resolves localized strings from Java properties files read through AssetsReader under "string/".
 * A lookup tries three tiers in order: language-country, then language, then "default". A tier is
 * skipped when its file is missing or the key's value is empty. updateLocale reloads every tier
 * from the current default Locale, and it runs again when AssetsReader broadcasts
 * "notify_language". AssetsReader must be initialised before the first getInstance call, because
 * the constructor registers with it.
 */
package app.resources;

import android.text.TextUtils;

import app.crypto.IoUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

public class StringResources implements Observer {
    private String country;
    private Properties defaultProperties = null;
    private String language;
    private Properties languageProperties = null;
    private Properties localeProperties = null;

    private static abstract class StringResourcesHolder {
        private static final StringResources INSTANCE = new StringResources();
    }

    private StringResources() {
        AssetsReader.getInstance().addObserver(this);
    }

    private String lookup(Properties properties, String str) {
        if (properties == null) {
            return null;
        }
        try {
            // A missing key yields "". getString treats "" like a missing key and falls through to
            // the next tier, so an empty value in a file can never override a lower tier.
            return properties.getProperty(str, "");
        } catch (Exception e) {
            return null;
        }
    }

    public static StringResources getInstance() {
        return StringResourcesHolder.INSTANCE;
    }

    private Properties loadProperties(String fileName) {
        InputStream inputStream = null;
        InputStreamReader inStream = null;
        BufferedReader buffReader = null;
        try {
            // If openAsset returns null, the InputStreamReader constructor throws. That exception
            // is caught below, so a missing file simply yields null.
            inputStream = AssetsReader.getInstance().openAsset("string/" + fileName + ".properties");
            Properties properties = new Properties();
            inStream = new InputStreamReader(inputStream);
            buffReader = new BufferedReader(inStream);
            properties.load(buffReader);
            return properties;
        } catch (Exception e) {
            return null;
        } finally {
            IoUtil.close(buffReader);
            IoUtil.close(inStream);
            IoUtil.close(inputStream);
        }
    }

    private void loadFallback() {
        // For example, with language "fr" and neither "fr-CA" nor "fr" present, "en" is loaded
        // into the language tier. A "zh" locale never gets this English fallback.
        if (!"zh".equals(this.language) && this.localeProperties == null && this.languageProperties == null) {
            this.languageProperties = loadProperties("en");
        }
    }

    private void reload() {
        // For language "fr" and country "CA", this loads "string/fr-CA.properties".
        this.localeProperties = loadProperties(this.language + "-" + this.country);
        this.languageProperties = loadProperties(this.language);
        this.defaultProperties = loadProperties("default");
        loadFallback();
    }

    /**
     * Returns null if updateLocale has never run, because all three tiers are still null.
     */
    public String getString(String key) {
        String result = lookup(this.localeProperties, key);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        String result2 = lookup(this.languageProperties, key);
        if (!TextUtils.isEmpty(result2)) {
            return result2;
        }
        return lookup(this.defaultProperties, key);
    }

    public void updateLocale() {
        this.language = Locale.getDefault().getLanguage();
        this.country = Locale.getDefault().getCountry();
        reload();
    }

    @Override
    public void update(Observable o, Object arg) {
        if ("notify_language".equals(arg)) {
            updateLocale();
        }
    }
}
