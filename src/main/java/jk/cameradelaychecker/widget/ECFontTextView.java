/*
 * The text view counterpart of ECFontButtonView, which picks an asset font from android:textStyle
 * in the same way. Bold selects bold.ttf and italic selects italic.ttf, while every other style
 * selects regular.ttf. The adapter rows use these views and may later replace the font when they
 * change the style.
 */
package jk.cameradelaychecker.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import jk.cameradelaychecker.font.TypefaceCache;

public class ECFontTextView extends AppCompatTextView {

	public ECFontTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.applyTextStyle(context, attrs);
	}

	public ECFontTextView(Context context, AttributeSet attrs, int defStyle) {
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
		// Uses NORMAL when the layout sets no textStyle, which gives regular.ttf. A missing asset
		// makes TypefaceCache return null, and that null is passed on to setTypeface.
		int style = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);
		Typeface typeface = this.getTypefaceForStyle(ctx, style);
		this.setTypeface(typeface);
	}


}
