/*
 * Static helpers that read and write string values in the app's private SharedPreferences file. A
 * key that was never set reads back as an empty string.
 */
package jk.cameradelaychecker;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    public static String getPreference(String option, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jkcameralagchecker_pref", Context.MODE_PRIVATE);
        return prefs.getString(option, "");
    }

    public static void setPreference(String option, String value, Context context) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences("jkcameralagchecker_pref", Context.MODE_PRIVATE).edit();
        prefsEditor.putString(option, value);
        // commit writes synchronously, so a getPreference call made right after it sees the new
        // value.
        prefsEditor.commit();
    }
}
