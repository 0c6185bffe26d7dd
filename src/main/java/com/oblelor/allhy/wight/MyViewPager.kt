package com.oblelor.allhy.wight

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** The home tab's pager of article lists; a plain ViewPager. */
class MyViewPager : ViewPager {

    /**
     * Both constructors are needed: the (context, attrs) one is what XML inflation calls.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
