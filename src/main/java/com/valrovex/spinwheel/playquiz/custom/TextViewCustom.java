/*
 * A TextView that can load its typeface from the app's assets. Each constructor hands its
 * attributes to applyCustomFont, which reads a font file name from the MyTextView styleable.
 */
package com.valrovex.spinwheel.playquiz.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valrovex.spinwheel.playquiz.R;

public class TextViewCustom extends TextView {

    public TextViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    public TextViewCustom(Context context) {
        super(context);
        applyCustomFont(null);
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public final void applyCustomFont(AttributeSet attrs) {
        // Runs on every constructor path, including the code-only one that passes null attrs.
        setSelected(true);
        if (!isInEditMode()) {
            if (attrs != null) {
                TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);

                String fontName = typedArray.getString(1);

                // A null name, whether the attribute is absent from the XML or never set, leaves
                // the default typeface in place.
                if (fontName != null) {
                    Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                    setTypeface(customFont);
                }

                typedArray.recycle();
            }
        }
    }
}
