package com.dratatix.tvapp.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's text view for screen titles; the font comes from Calligraphy (fontPath).
 */
public class YuppTextView extends AppCompatTextView {

    public YuppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
