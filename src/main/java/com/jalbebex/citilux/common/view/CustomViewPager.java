package com.jalbebex.citilux.common.view;

import android.content.Context;
import android.util.AttributeSet;

import d.w.a.b;

/**
 * Adds nothing beyond the two-argument constructor used for layout inflation.
 */
public class CustomViewPager extends b {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
