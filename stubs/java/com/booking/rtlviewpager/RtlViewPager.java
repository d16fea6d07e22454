// Stand-in for RtlViewPager (com.booking:rtlviewpager), written from the project's callers. The callers use
// it as a ViewPager (adapter, current item, off-screen limit, TabLayout.setupWithViewPager); in a
// left-to-right layout the library is exactly a ViewPager, which is what this stand-in is. It does not
// mirror the page order for right-to-left layouts.
package com.booking.rtlviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
