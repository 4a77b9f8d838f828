/*
 * ViewPager subclass with the two standard constructors; its onMeasure measures just as ViewPager
 * does, and its swipeEnabled and pendingPosition fields start as true and 0.
 */
package com.galmezo.petpartner.customcontrols;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Custom view pager.
 *
 */
public class CustomViewPager
    extends ViewPager {
    
    boolean swipeEnabled = true;

    int pendingPosition = 0;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
}
