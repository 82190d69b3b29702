/*
 * A text view whose three constructors, the one used from code and the two used by layout
 * inflation, each call init after super, so every instance gets the Lato regular typeface.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the Lato regular font (assets/fonts/Lato-Regular.ttf).
 */
public class latonormal extends AppCompatTextView {

    public latonormal(Context context) {
        super(context);
        init();
    }

    public latonormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public latonormal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Reads the font asset again for each view, and throws if the asset is missing.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Regular.ttf"));
    }
}
