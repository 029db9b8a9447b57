/*
 * Opens named resource files either from the app's packaged assets or, when a base directory is
 * set, from that directory on disk. It is a process-wide singleton that init must create before
 * getInstance is called. As an Observable, it lets observers such as StringResources and
 * StyleManager reload when notifyLanguageChanged broadcasts "notify_language".
 */
package app.resources;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;

public class AssetsReader extends Observable {
    private static AssetsReader instance;
    private String basePath = null;
    private Context context;

    public AssetsReader(Context context, String basePath) {
        this.context = context;
        this.basePath = basePath;
    }

    /**
     * Only the first call takes effect. Later calls with a different context or base path are
     * ignored.
     */
    public static void init(Context context, String basePath) {
        if (instance == null) {
            synchronized (AssetsReader.class) {
                if (instance == null) {
                    instance = new AssetsReader(context, basePath);
                }
            }
        }
    }

    public static AssetsReader getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalArgumentException("You must init AssetsReader with Context");
    }

    /**
     * An empty or null basePath selects packaged assets. Either branch returns null when the file
     * cannot be opened, so callers must handle null.
     */
    public InputStream openAsset(String fileName) {
        if (TextUtils.isEmpty(basePath)) {
            try {
                return this.context.getAssets().open(fileName);
            } catch (IOException e) {
                return null;
            }
        } else {
            File file = new File(basePath, fileName);
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public void notifyLanguageChanged() {
        // setChanged is required, because Observable.notifyObservers does nothing unless the
        // changed flag is set.
        setChanged();
        notifyObservers("notify_language");
    }
}
