/*
 * Each instance opens the private "usercolor" SharedPreferences file once and exposes it through
 * Store, which hands out the preferences object for reads and an Editor for writes.
 */
package app.lamp.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lamp presets (M1, M2, night, max), kept in the "usercolor" preferences file, which the
 * reset-memory screen clears.
 */
public class AppPreferences {

    public static final String FILE = "usercolor";

    public final Store store;

    public AppPreferences(Context context) {
        store = new Store(context.getSharedPreferences(FILE, Context.MODE_PRIVATE));
    }

    public static class Store {
        private final SharedPreferences preferences;

        /**
         * Package-private, so a Store is only created by AppPreferences.
         */
        Store(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public SharedPreferences getPreferences() {
            return preferences;
        }

        /**
         * Each call returns a new Editor; its changes persist only after apply or commit is called
         * on it.
         */
        public SharedPreferences.Editor edit() {
            return preferences.edit();
        }
    }
}
