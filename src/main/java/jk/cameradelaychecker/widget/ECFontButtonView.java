/*
 * A button that swaps its font for one loaded from the app's assets, chosen from android:textStyle
 * in its layout attributes. Bold selects bold.ttf and italic selects italic.ttf, while
 * bold|italic, normal and any other value select regular.ttf. Both constructors apply the font
 * after the superclass setup, and TypefaceCache ensures each file is read only once.
 */
package jk.cameradelaychecker.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import jk.cameradelaychecker.font.TypefaceCache;

public class ECFontButtonView extends AppCompatButton {

    public ECFontButtonView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.applyTextStyle(context, attrs);
    }

    public ECFontButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyTextStyle(context, attrs);
    }

    private Typeface getTypefaceForStyle(Context context, int style) {
        Typeface tf = null;
        switch(style) {
            case Typeface.BOLD:
                tf = TypefaceCache.loadTypeface("bold.ttf", context);
                break;
            case Typeface.ITALIC:
                tf = TypefaceCache.loadTypeface("italic.ttf", context);
                break;
            case Typeface.BOLD_ITALIC:
                tf = TypefaceCache.loadTypeface("regular.ttf", context);
                break;
            default:
                tf = TypefaceCache.loadTypeface("regular.ttf", context);
                break;
        }

        return tf;
    }

    private void applyTextStyle(Context ctx, AttributeSet attrs) {
        // Reads the raw style flags from the Android namespace and uses NORMAL when the attribute
        // is absent. The attribute set must be non-null, as it is during layout inflation.
        int style = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);
        Typeface typeface = this.getTypefaceForStyle(ctx, style);

        this.setTypeface(typeface);
    }


}
