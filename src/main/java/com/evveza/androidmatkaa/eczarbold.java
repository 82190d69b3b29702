/*
 * Text view that sets its typeface from fonts/Eczar-Bold.ttf in each of its three constructors, so
 * it works both from code and from XML. If the asset is missing, createFromAsset throws.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the Eczar bold font (assets/fonts/Eczar-Bold.ttf).
 */
public class eczarbold extends AppCompatTextView {

    public eczarbold(Context context) {
        super(context);
        init();
    }

    public eczarbold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public eczarbold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Eczar-Bold.ttf"));
    }
}
