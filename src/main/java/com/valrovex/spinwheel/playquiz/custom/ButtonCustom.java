/*
 * A Button that can take its typeface from the app's assets. Each constructor passes its XML
 * attributes to applyCustomFont, which reads a font file name from the MyTextView styleable and
 * applies that font.
 */
package com.valrovex.spinwheel.playquiz.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.valrovex.spinwheel.playquiz.R;

public class ButtonCustom extends Button {

    public ButtonCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    public ButtonCustom(Context context) {
        super(context);
        applyCustomFont(null);
    }

    public ButtonCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public final void applyCustomFont(AttributeSet attrs) {
        setSelected(true);
        if (!isInEditMode()) {
            if (attrs != null) {
                TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);

                // Index 1 of the MyTextView styleable holds the file name; a value of a.ttf loads
                // fonts/a.ttf from assets, and a missing asset makes createFromAsset throw.
                String fontName = typedArray.getString(1);

                if (fontName != null) {
                    Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                    setTypeface(customFont);
                }

                typedArray.recycle();
            }
        }
    }
}
