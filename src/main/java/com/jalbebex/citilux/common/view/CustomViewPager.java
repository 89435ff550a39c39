/*
 * A ViewPager subclass that only forwards the inflation constructor and keeps ViewPager's
 * behaviour.
 */
package com.jalbebex.citilux.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
