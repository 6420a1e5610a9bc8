/*
 * Loads fonts from asset files named "<name>.ttf" and keeps them in a cache keyed by name that is
 * shared across the process, so each file is read once. The constructor preloads the bold and
 * regular fonts through that cache, and only the regular one has a getter.
 */
package jk.cameradelaychecker.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontManager {
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    // Non static variables
    private Context context;
    private Typeface regularTypeface = null;
    private Typeface boldTypeface = null;

    public FontManager(Context context) {
        this.context = context;

        boldTypeface = FontManager.createTypeface(context, "bold");
        regularTypeface = FontManager.createTypeface(context, "regular");
    }

    /**
     * Loads the font "<fontname>.ttf" from the assets, caching it by name.
     *
     * @return the loaded font
     */
    public static Typeface createTypeface(Context context, String fontname) {
        // Locking across the lookup and the put makes the whole check-then-load step atomic,
        // because Hashtable locks each call on its own.
        synchronized (cache) {
            if (!cache.containsKey(fontname)) {
                // createFromAsset throws when the asset does not exist, so nothing is cached and
                // the exception reaches the caller.
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format("%s.ttf", fontname));
                cache.put(fontname, typeface);
            }
            return cache.get(fontname);
        }
    }

    public Typeface getRegularTypeface() { return this.regularTypeface; }
}
