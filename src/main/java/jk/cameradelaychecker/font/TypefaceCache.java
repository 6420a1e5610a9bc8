/*
 * Caches typefaces by asset file name. A load that throws returns null and is not cached, so a
 * later call tries the asset again.
 */
package jk.cameradelaychecker.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {

    private static HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface loadTypeface(String fontFile, Context context) {
        Typeface tf = cache.get(fontFile);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), fontFile);
            } catch (Exception ex) {
                return null;
            }

            cache.put(fontFile, tf);
        }

        return tf;
    }
}
