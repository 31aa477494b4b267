package com.jalvovik.digihudspeedometer;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

    // File name under assets "Fonts/" picked in the font dialog; null keeps the default font.
    public static String fontFamily;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (fontFamily != null) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "Fonts/" + fontFamily));
        }
    }
}
