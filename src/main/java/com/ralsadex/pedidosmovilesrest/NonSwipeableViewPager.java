/*
 * A ViewPager subclass that adds only the two standard constructors, so it can be built in code or
 * inflated from XML.
 */
package com.ralsadex.pedidosmovilesrest;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
